// Stand-in for the native engine's side of JNI: one log of the calls that reach the engine, and the
// build flags that the engine answers through GameActivity.IfDefined.
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public final class EngineLog
{
	/** One call into the engine: its name and its arguments. */
	public static final class Call
	{
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder(name).append('(');
			for (int i = 0; i < args.length; i++)
			{
				Object a = args[i];
				sb.append(i > 0 ? ", " : "").append(a instanceof byte[] ? ((byte[]) a).length + " bytes" : String.valueOf(a));
			}
			return sb.append(')').toString();
		}
	}

	private static final List<Call> s_cCalls = new CopyOnWriteArrayList<Call>();

	/** Build flags the engine was built with; the setting is -Dengine.defines=A,B (none by default). */
	public static final Set<String> defines = new CopyOnWriteArraySet<String>(
			Arrays.asList(System.getProperty("engine.defines", "").split("\\s*,\\s*")));

	public static void add(String name, Object... args)
	{
		s_cCalls.add(new Call(name, args));
	}

	public static List<Call> calls(String name)
	{
		List<Call> result = new ArrayList<Call>();
		for (Call c : s_cCalls)
		{
			if (c.name.equals(name))
				result.add(c);
		}
		return result;
	}

	/** Waits up to ms milliseconds for a call of that name and returns the last one, or null. */
	public static Call await(String name, long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		while (calls(name).isEmpty() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		List<Call> found = calls(name);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	public static void clear()
	{
		s_cCalls.clear();
	}

	public static String print()
	{
		StringBuilder sb = new StringBuilder();
		for (Call c : s_cCalls)
			sb.append(c).append('\n');
		return sb.toString();
	}
}
