/*
 * Copies a closed world into a cleaned, renamed sibling directory. It holds session.lock,
 * inventories the files within size limits, then writes a zip backup and verifies it by hash. It
 * runs ConnectionDataCleaner discovery over every file, then cleaning into a staging directory.
 * Finally it rechecks that the source is unchanged and renames the staging directory into place.
 * Any exception becomes an unsuccessful Result, with a fallback message written to the report file
 * when one was already chosen.
 */
package com.dortalin.createfirefightingadd.transition;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Produces a newly named world copy; the selected original is never overwritten. */
public final class TransitionCleanupJob {
    /**
     * run(Path) passes this as the total limit; the package-private overload accepts any other
     * limit.
     */
    public static final long MAX_WORLD_BYTES = 512L * 1024L * 1024L;
    static final long MAX_FILE_BYTES = 64L * 1024L * 1024L;
    private static final int MAX_FILES = 100_000;
    public record Result(boolean success, String reason, Path output, Path backup, Path report) {}
    private record Entry(Path relative, long size) {}

    private TransitionCleanupJob() {}

    public static Result run(Path source) {
        return run(source, MAX_WORLD_BYTES);
    }

    static Result run(Path input, long testLimit) {
        // Comparing the normalized absolute path with toRealPath rejects a world reached through a
        // symbolic link anywhere in its path, not only at the last element.
        Path source = input.toAbsolutePath().normalize();
        Path backup = null;
        Path report = null;
        try {
            if (Files.isSymbolicLink(source) || !source.equals(source.toRealPath()))
                throw new IOException("Linked world path is unsupported; use the local tool on a normal copy.");
            Path lock = source.resolve("session.lock");
            if (Files.isSymbolicLink(lock))
                throw new IOException("Linked session.lock");
            // Opening for WRITE without CREATE fails when session.lock is absent. tryLock returns
            // null while another process holds the lock, which is treated as the world still being
            // open. The lock is kept for the whole job.
            try (FileChannel channel = FileChannel.open(lock, StandardOpenOption.WRITE);
                 FileLock lease = channel.tryLock()) {
                if (lease == null) throw new IOException("World is still open / 存档仍被占用");
                List<Entry> inventory = inventory(source, testLimit);
                long totalSize = inventory.stream().mapToLong(Entry::size).sum();
                // Leaves room for the backup, the copy and a margin; for example, a 100 MiB world
                // needs 300 MiB plus 64 MiB, so 364 MiB free.
                if (Files.getFileStore(source).getUsableSpace() < totalSize * 3L + MAX_FILE_BYTES)
                    throw new IOException("Not enough free space for backup and copy / 备份与副本所需空间不足; use the local tool.");
                // The random suffix stops two runs in the same second from colliding on names,
                // which CREATE_NEW and createDirectory would reject.
                String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"))
                        + "-" + UUID.randomUUID().toString().substring(0, 8);
                Path receiptDirectory = source.getParent().resolve("CFFA-TRANSITION-BACKUPS");
                Files.createDirectories(receiptDirectory);
                if (Files.isSymbolicLink(receiptDirectory))
                    throw new IOException("Linked backup directory");
                report = receiptDirectory.resolve(stamp + "-result.txt");
                Path temporaryBackup = receiptDirectory.resolve(stamp + "-backup.zip.part");
                Map<Path, byte[]> originalHashes = new LinkedHashMap<>();
                // Each file is read once into memory, hashed, and zipped under a forward-slash
                // name, so the entry names match on every platform; the .part suffix marks the zip
                // as unverified.
                try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(temporaryBackup, StandardOpenOption.CREATE_NEW))) {
                    for (Entry item : inventory) {
                        byte[] data = Files.readAllBytes(source.resolve(item.relative)); originalHashes.put(item.relative, digest(data));
                        zip.putNextEntry(new ZipEntry(item.relative.toString().replace('\\', '/')));
                        zip.write(data); zip.closeEntry();
                    }
                }
                // Re-reads each entry from the written zip and compares its SHA-256 hash with the
                // original; a missing entry makes getEntry return null, and getInputStream then
                // throws, failing the job.
                try (ZipFile check = new ZipFile(temporaryBackup.toFile())) {
                    for (Map.Entry<Path, byte[]> expected : originalHashes.entrySet()) {
                        ZipEntry item = check.getEntry(expected.getKey().toString().replace('\\', '/'));
                        try (InputStream in = check.getInputStream(item)) {
                            if (!Arrays.equals(expected.getValue(), digest(in.readAllBytes()))) throw new IOException("Backup verification failed");
                        }
                    }
                }
                backup = receiptDirectory.resolve(stamp + "-backup.zip");
                // The final backup name is reached only after verification succeeds.
                Files.move(temporaryBackup, backup, StandardCopyOption.ATOMIC_MOVE);

                ConnectionDataCleaner cleaner = new ConnectionDataCleaner();
                // Discovery covers every file before any cleaning, because a rope owned in one
                // file can be referenced from another.
                for (Entry entry : inventory) {
                    String name = entry.relative.getFileName().toString();
                    TransitionContainers.transform(source.resolve(entry.relative), root -> cleaner.discoverDocument(name, root));
                }
                Path temporaryCopy = receiptDirectory.resolve(stamp + "-INCOMPLETE");
                Files.createDirectory(temporaryCopy);
                String cleanedName = "CFFA-029-CLEANED-" + stamp;
                for (Entry entry : inventory) {
                    Path target = temporaryCopy.resolve(entry.relative); Files.createDirectories(target.getParent());
                    String name = entry.relative.getFileName().toString();
                    // Each cleaned document goes into staging with CREATE_NEW. Only a top-level
                    // level.dat or level.dat_old gets the new LevelName, so nested files with
                    // those names keep theirs.
                    byte[] data = TransitionContainers.transform(source.resolve(entry.relative), root -> {
                        cleaner.cleanDocument(name, root);
                        if (entry.relative.getNameCount() == 1 && (name.equals("level.dat") || name.equals("level.dat_old")))
                            root.getCompound("Data").putString("LevelName", cleanedName);
                    });
                    Files.write(target, data, StandardOpenOption.CREATE_NEW);
                }
                // The inventory and every original hash are checked again, so a world that was
                // modified during the job fails instead of producing a copy of mixed states.
                if (!inventory.equals(inventory(source, testLimit))) throw new IOException("Source file list changed during cleanup");
                for (Map.Entry<Path, byte[]> expected : originalHashes.entrySet())
                    if (!Arrays.equals(expected.getValue(), digest(Files.readAllBytes(source.resolve(expected.getKey())))))
                        throw new IOException("Source changed during cleanup: " + expected.getKey());

                Path worldCopy = source.getParent().resolve(cleanedName);
                String success = """
                        SUCCESS / 清理副本生成成功
                        Original (unchanged) / 原存档未修改: %s
                        Cleaned world / 请测试此副本: %s
                        Verified backup / 已校验备份: %s
                        Disconnected records / 连接记录: %d
                        Removed owned constraints / 本模组约束: %d
                        Blocks and substructures were retained. / 方块与子结构均保留。
                        Replace the integrated mod with BOTH split mods before opening this copy.
                        先换装拆分后的两个模组，再打开此副本；不要用整合版重开，否则可能重建连接。
                        This cleans connection data; it does not remap moved block IDs or certify runtime compatibility.
                        此操作清理连接，不迁移已拆分方块的注册 ID，也不代表游戏运行验收通过。
                        If it still fails, keep the original and use the local tool on a copy to remove the identified blocks/providers.
                        若仍失败，保留原存档，用本地工具在副本中清除已定位的问题方块及约束提供者。
                        Backup omits only session.lock (recreated by Minecraft). / 备份仅排除由游戏重建的会话锁。
                        """.formatted(source, worldCopy, backup, cleaner.disconnectedRecords, cleaner.removedConstraints);
                Files.writeString(temporaryCopy.resolve("CFFA-TRANSITION-RESULT.txt"), success);
                // The report reads PENDING until the rename completes, so an interruption between
                // these steps leaves no false success.
                Files.writeString(report, "PENDING / 尚未发布，请等待最终结果。\n");
                // If the atomic rename throws, the catch reports a failure and the -INCOMPLETE
                // directory stays behind.
                Files.move(temporaryCopy, worldCopy, StandardCopyOption.ATOMIC_MOVE);
                try {
                    Files.writeString(report, success);
                } catch (IOException mirrorFailure) {
                    // When the report cannot take the final text, the copy's own result file
                    // becomes the reported path.
                    report = worldCopy.resolve("CFFA-TRANSITION-RESULT.txt");
                }
                return new Result(true, success, worldCopy, backup, report);
            }
        } catch (Exception ex) {
            // The second line begins with the exception class, and the client dialog shows that
            // line as its detail.
            String fallback = "NOT COMPLETED / 未完成清理；请勿将不完整目录用于游戏。原存档未修改。\n"
                    + ex.getClass().getSimpleName() + ": " + ex.getMessage()
                    + "\nUse the separately downloadable local cleanup tool on a copy. / 请下载本地清理工具处理副本。\n"
                    + "Backup / 备份: " + (backup == null ? "not completed / 未完成" : backup);
            // A failure to write the fallback is ignored, so the failing Result is still returned.
            if (report != null) try { Files.writeString(report, fallback); } catch (IOException ignored) {}
            return new Result(false, fallback, null, backup, report);
        }
    }

    /**
     * Walks the tree, rejecting linked or special directories and files, skipping only the
     * top-level session.lock, and applying the per-file, total and count limits as each file is
     * met. Sorting by relative path gives a fixed order, so the before and after inventories
     * compare equal through List.equals.
     */
    private static List<Entry> inventory(Path source, long limit) throws IOException {
        List<Entry> result = new ArrayList<>();
        long[] total = {0};
        Files.walkFileTree(source, new SimpleFileVisitor<>() {
            @Override public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                if (!attrs.isSymbolicLink() && !attrs.isOther() && dir.toRealPath().equals(dir.toAbsolutePath().normalize()))
                    return FileVisitResult.CONTINUE;
                throw new IOException("Linked directory is unsupported: " + dir);
            }
            @Override public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                if (!attrs.isRegularFile() || attrs.isSymbolicLink())
                    throw new IOException("Unsupported linked/special file: " + file);
                Path relative = source.relativize(file);
                if (relative.toString().equals("session.lock")) return FileVisitResult.CONTINUE;
                // Because || short-circuits, the total grows only after the per-file check passes;
                // for example, a 70 MiB file fails before anything is added.
                if (attrs.size() > MAX_FILE_BYTES || (total[0] += attrs.size()) > limit || result.size() >= MAX_FILES)
                    throw new IOException("World too large for built-in cleanup (512 MiB world, 64 MiB/file, 100000 files). 存档过大；自动处理可能长时间占用退出界面或内存，请改用本地工具。 ");
                result.add(new Entry(relative, attrs.size())); return FileVisitResult.CONTINUE;
            }
        });
        // Only the top-level level.dat matches, since relativize gives it a single-name path.
        if (result.stream().noneMatch(item -> item.relative.toString().equals("level.dat")))
            throw new IOException("Missing level.dat");
        result.sort(Comparator.comparing(item -> item.relative.toString()));
        return result;
    }
    private static byte[] digest(byte[] data) {
        try { return MessageDigest.getInstance("SHA-256").digest(data); }
        catch (NoSuchAlgorithmException impossible) { throw new AssertionError(impossible); }
    }
}
