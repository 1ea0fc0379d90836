/*
 * Reads one world file, passes every compound tag in it to an editing action, and returns the
 * bytes to write back. When no tag changed, the original array is returned. transform picks the
 * container by file extension. Anvil .mca files use 4096-byte sectors and an 8192-byte header;
 * Sable .slvlr and .slvls files use 128- or 4096-byte sectors and a 4096-byte header. Single NBT
 * files go straight to payload, listed non-NBT types pass through untouched, and any other type is
 * rejected. region decodes each record through payload and then repacks every record into
 * sector-aligned space. File size and NBT reads are both capped at 64 MiB.
 */
package com.dortalin.createfirefightingadd.transition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.BitSet;
import java.util.function.Consumer;
import java.util.function.IntPredicate;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

public final class TransitionContainers
{
    private static final int LIMIT=64*1024*1024;
    private TransitionContainers(){}

    public static byte[] transform(Path path,Consumer<CompoundTag>action)throws IOException
    {
        if(Files.size(path)>LIMIT)throw new IOException("File exceeds 64 MiB processing limit: "+path.getFileName());
        byte[]raw=Files.readAllBytes(path);
        String name=path.getFileName().toString();
        if(name.endsWith(".mca"))return region(raw,4096,8192,false,action);
        // Removing the 6-character extension and appending .r or .s names a sibling folder, and an
        // external record for a slot must exist there as a regular file "<slot>.slvl". For
        // example, "x.slvlr" slot 5 is checked at "x.r/5.slvl".
        if(name.endsWith(".slvlr")||name.endsWith(".slvls")){boolean small=name.endsWith(".slvlr");Path external=path.resolveSibling(name.substring(0,name.length()-6)+(small?".r":".s"));return region(raw,small?128:4096,4096,true,action,slot->Files.isRegularFile(external.resolve(slot+".slvl"),LinkOption.NOFOLLOW_LINKS));}
        // gzip magic bytes select compression 1, otherwise the file is read as raw NBT
        if(name.endsWith(".dat")||name.endsWith(".dat_old")||name.endsWith(".nbt")||name.endsWith(".slvl"))return payload(raw,raw.length>1&&raw[0]==31&&raw[1]==(byte)139?1:3,action);
        if(name.matches(".*\\.(json|toml|txt|png|jpg|jpeg|log|lock|zip|mcmeta)$")||name.equals(".DS_Store"))return raw;
        throw new IOException("Unsupported container: "+name);
    }

    /**
     * Compression 1 is gzip, 2 is zlib, and 3 (or anything handled as raw) is uncompressed.
     */
    static byte[]payload(byte[]raw,int compression,Consumer<CompoundTag>action)throws IOException
    {
        InputStream input=new ByteArrayInputStream(raw);
        CompoundTag tag;
        try(DataInputStream in=new DataInputStream(switch(compression){case 1->new GZIPInputStream(input);case 2->new InflaterInputStream(input);case 3->input;default->throw new IOException("Unsupported compression "+compression);}))
        {
            tag=NbtIo.read(in,NbtAccounter.create(LIMIT));
            // Bytes left after the root tag are rejected, so re-encoding can never silently drop
            // data.
            if(in.read()!=-1)throw new IOException("Trailing NBT bytes");
        }
        CompoundTag before=tag.copy();action.accept(tag);
        // Returning the untouched input keeps its exact byte layout whenever the action changed
        // nothing.
        if(tag.equals(before))return raw;
        ByteArrayOutputStream buffer=new ByteArrayOutputStream();
        OutputStream compressed=switch(compression){case 1->new GZIPOutputStream(buffer);case 2->new DeflaterOutputStream(buffer);default->buffer;};
        try(DataOutputStream out=new DataOutputStream(compressed)){NbtIo.write(tag,out);}
        return buffer.toByteArray();
    }

    static byte[]region(byte[]raw,int sector,int header,boolean sable,Consumer<CompoundTag>action)throws IOException{return region(raw,sector,header,sable,action,slot->false);}
    private static byte[]region(byte[]raw,int sector,int header,boolean sable,Consumer<CompoundTag>action,IntPredicate externalExists)throws IOException
    {
        // An empty region file is returned as is.
        if(raw.length==0)return raw;if(raw.length<header)throw new IOException("Truncated region header");
        // The loop reads the original entries from in and writes the new offsets into locations,
        // which wraps the table copy.
        byte[]table=Arrays.copyOf(raw,header);ByteBuffer in=ByteBuffer.wrap(raw).order(ByteOrder.BIG_ENDIAN);ByteBuffer locations=ByteBuffer.wrap(table).order(ByteOrder.BIG_ENDIAN);
        // Header sectors are marked as used first, so no record may point into the header. For
        // .mca that is 8192/4096 = 2 sectors; for .slvlr it is 4096/128 = 32.
        ByteArrayOutputStream result=new ByteArrayOutputStream();result.write(table);BitSet used=new BitSet();used.set(0,header/sector);boolean changed=false;
        for(int i=0;i<1024;i++)
        {
            // each location entry packs the sector offset in the upper 24 bits and the sector count in the low 8 bits
            int span=in.getInt(i*4);if(span==0)continue;int offset=span>>>8;int count=span&255;long start=(long)offset*sector;
            // If any sector in [offset, offset+count) is already marked, this record overlaps an
            // earlier one.
            if(count==0||start+5>raw.length||used.nextSetBit(offset)>=0&&used.nextSetBit(offset)<offset+count)throw new IOException("Invalid/overlapping region span "+i);
            used.set(offset,offset+count);int startInt=(int)start;int length=in.getInt(startInt);int compression=raw[startInt+4]&255;
            // length counts the compression byte plus the payload, and the 4-byte length field and
            // the record must fit inside the count sectors.
            if(length<1||startInt+4L+length>raw.length||length+4L>count*(long)sector)throw new IOException("Truncated region payload "+i);
            // In Sable files, compression 16 marks an externally stored record, which must have an
            // empty inline payload. Only 0 and 16 are accepted.
            byte[]payloadRaw=Arrays.copyOfRange(raw,startInt+5,startInt+4+length);boolean external=sable&&compression==16;if(external&&(payloadRaw.length!=0||!externalExists.test(i)))throw new IOException("Missing/invalid external Sable record "+i);if(sable&&compression!=0&&compression!=16)throw new IOException("Unknown Sable flags");
            byte[]changedPayload=external?payloadRaw:payload(payloadRaw,sable?payloadRaw.length>1&&payloadRaw[0]==31&&payloadRaw[1]==(byte)139?1:3:compression,action);changed|=!Arrays.equals(payloadRaw,changedPayload);
            // The size is rounded up to whole sectors, including the 5-byte record header. For
            // example, a 5000-byte payload in 4096-byte sectors needs (5000+5+4095)/4096 = 2. More
            // than 255 sectors cannot fit in the 8-bit count.
            int sectors=(changedPayload.length+5+sector-1)/sector;if(sectors>255)throw new IOException("Region record requires external storage");
            // Records are appended in slot order, which packs them together. Because the header
            // and each padded record are whole sectors, newStart/sector is exact.
            int newStart=result.size();locations.putInt(i*4,(newStart/sector<<8)|sectors);DataOutputStream out=new DataOutputStream(result);out.writeInt(changedPayload.length+1);out.writeByte(compression);out.write(changedPayload);out.write(new byte[sectors*sector-changedPayload.length-5]);
        }
        // The output began with the unmodified table, so the rebuilt table is copied over it.
        // Header bytes after the 1024 entries keep their original values.
        if(!changed)return raw;byte[]output=result.toByteArray();System.arraycopy(table,0,output,0,header);return output;
    }
}
