/*
 * Stand-in for the C++ engine's side of the calls into it: every native call (and every call a service stand-in
 * is given) is printed as one line and kept in order, so a run shows it and a test can read it.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Engine {
    /** The recorded lines, oldest first, e.g. "native nativerequestComplete r1 {"a":1}". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private Engine() {
    }

    /** Prints one line and keeps it. */
    public static void record(String line) {
        System.out.println(line);
        calls.add(line);
    }

    /** Records "prefix name arg1 arg2 ..." */
    public static void record(String prefix, String name, Object... args) {
        StringBuilder sb = new StringBuilder(prefix).append(' ').append(name);
        for (Object a : args) {
            sb.append(' ').append(a);
        }
        record(sb.toString());
    }

    public static void clear() {
        calls.clear();
    }
}
