// Stand-in for NeoForge's ModelProperty (the host): a key into model data.
package net.neoforged.neoforge.client.model.data;

public class ModelProperty<T> {}
