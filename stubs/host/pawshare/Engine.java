// Stand-in for the game's native engine, libpawshare, which is not part of this project. The shadows in
// this package take the calls of the native methods that the Java code makes: each call prints one line,
// the call and its arguments, and is kept here where tests can read it. No game logic.
package pawshare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Engine {
    /** The calls in order: the method's name, then its arguments. */
    public static final List<Object[]> calls = new ArrayList<Object[]>();

    static void call(String method, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = method;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
        StringBuilder line = new StringBuilder("engine: ").append(method).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            line.append(i == 0 ? "" : ", ").append(arg instanceof byte[] ? "byte[" + ((byte[]) arg).length + "]" : arg);
        }
        System.out.println(line.append(')'));
    }

    /** The arguments of the last call of that method, or null. */
    public static Object[] last(String method) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            Object[] call = calls.get(i);
            if (call[0].equals(method)) {
                return Arrays.copyOfRange(call, 1, call.length);
            }
        }
        return null;
    }
}
