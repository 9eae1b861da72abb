/*
 * Stand-in for the tracing Java VM, which writes the real traces and is not available here. It
 * turns a text file of events into a .trc file in the format the visualizer reads: one line per
 * event, "<thread identifier> <timestamp> <Type> <fields>", fields in the order of the format
 * table, stack frames written methodId:bci, the last string field taking the rest of the line,
 * '#' starting a comment. Like the VM, it writes each thread's events into that thread's own
 * buffer, so the file is not in time order, and the VMEnd event last.
 *
 * Usage: java stubs/TraceWriter.java events.txt out.trc   (then "lz4 out.trc" for out.trc.lz4)
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TraceWriter {
    /** Event types in type-byte order. */
    private static final List<String> TYPES = Arrays.asList("ThreadStart", "ThreadNameChange",
            "ThreadStateChange", "ThreadInterrupt", "ThreadExit", "ThreadParkBegin", "ThreadParkEnd",
            "ThreadUnpark", "MonitorInflate", "MonitorDeflate", "MonitorContendedEnter",
            "MonitorContendedEntered", "MonitorContendedExited", "MonitorDummy", "ClassMetadata",
            "MethodMetadata", "ClassLoaderUnload", "StackMetadata", "IdenticalStacksMetadata",
            "MetadataReset", "SafepointBegin", "SafepointEnd", "VMEnd", "Group");
    /** Fields per type after the timestamp: L long, I int, U string, F stack frames. */
    private static final List<String> FIELDS = Arrays.asList("LU", "LU", "LI", "L", "", "LLL", "", "LL",
            "LL", "L", "LL", "L", "LL", "L", "LLU", "LLUU", "L", "LF", "LL", "", "", "", "", "LL");

    private TraceWriter() {
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/TraceWriter.java events.txt out.trc");
            System.exit(2);
        }
        try (Reader in = Files.newBufferedReader(Paths.get(args[0]));
             OutputStream out = Files.newOutputStream(Paths.get(args[1]))) {
            write(in, out);
        }
    }

    /** Writes the trace of the given event text. */
    public static byte[] write(String events) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(new StringReader(events), out);
        return out.toByteArray();
    }

    public static void write(Reader events, OutputStream out) throws IOException {
        Map<Long, ByteArrayOutputStream> buffers = new LinkedHashMap<>();
        ByteArrayOutputStream end = null;
        long endThread = 0, lastTimestamp = 0;
        BufferedReader reader = new BufferedReader(events);
        String line;
        for (int number = 1; (line = reader.readLine()) != null; number++) {
            int comment = line.indexOf('#');
            String text = (comment >= 0 ? line.substring(0, comment) : line).trim();
            if (text.isEmpty()) {
                continue;
            }
            String[] parts = text.split("\\s+", 4);
            if (parts.length < 3 || !TYPES.contains(parts[2])) {
                throw new IOException("line " + number + ": expected <thread> <timestamp> <Type> <fields>: " + line);
            }
            long thread = Long.decode(parts[0]);
            long timestamp = Long.decode(parts[1]);
            lastTimestamp = Math.max(lastTimestamp, timestamp);
            ByteArrayOutputStream target = new ByteArrayOutputStream();
            if (parts[2].equals("VMEnd")) {
                end = target;
                endThread = thread;
            } else {
                target = buffers.computeIfAbsent(thread, t -> new ByteArrayOutputStream());
            }
            DataOutputStream data = new DataOutputStream(target);
            int type = TYPES.indexOf(parts[2]);
            data.writeByte(type);
            data.writeLong(timestamp);
            writeFields(data, FIELDS.get(type), parts.length > 3 ? parts[3] : "", number);
        }
        if (end == null) {
            end = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(end);
            data.writeByte(TYPES.indexOf("VMEnd"));
            data.writeLong(lastTimestamp + 1);
        }
        DataOutputStream file = new DataOutputStream(out);
        for (Map.Entry<Long, ByteArrayOutputStream> buffer : buffers.entrySet()) {
            writeBuffer(file, buffer.getKey(), buffer.getValue());
        }
        writeBuffer(file, endThread, end);
        file.flush();
    }

    private static void writeFields(DataOutputStream data, String fields, String text, int number) throws IOException {
        String rest = text.trim();
        for (int i = 0; i < fields.length(); i++) {
            char field = fields.charAt(i);
            boolean last = i == fields.length() - 1;
            if (field == 'F' || (field == 'U' && last)) {
                if (field == 'U') {
                    data.writeUTF(rest);
                } else {
                    String[] frames = rest.isEmpty() ? new String[0] : rest.split("\\s+");
                    data.writeInt(frames.length);
                    for (String frame : frames) {
                        String[] methodAndBci = frame.split(":");
                        data.writeLong(Long.decode(methodAndBci[0]));
                        data.writeInt(Integer.decode(methodAndBci[1]));
                    }
                }
                rest = "";
                break;
            }
            String[] split = rest.split("\\s+", 2);
            if (split[0].isEmpty()) {
                throw new IOException("line " + number + ": too few fields");
            }
            if (field == 'L') {
                data.writeLong(Long.decode(split[0]));
            } else if (field == 'I') {
                data.writeInt(Integer.decode(split[0]));
            } else {
                data.writeUTF(split[0]);
            }
            rest = split.length > 1 ? split[1] : "";
        }
        if (!rest.isEmpty()) {
            throw new IOException("line " + number + ": too many fields: " + rest);
        }
    }

    private static void writeBuffer(DataOutputStream file, long thread, ByteArrayOutputStream events) throws IOException {
        file.writeInt(Long.BYTES + events.size());
        file.writeLong(thread);
        events.writeTo(file);
    }
}
