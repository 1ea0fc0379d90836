// Stand-in for Create's BehaviourType (the host): the key a block entity's behaviour is stored under.
package com.simibubi.create.foundation.blockEntity.behaviour;

public class BehaviourType<T extends BlockEntityBehaviour> {
    private final String name;

    public BehaviourType(String name) { this.name = name; }
    public BehaviourType() { this(""); }
}
