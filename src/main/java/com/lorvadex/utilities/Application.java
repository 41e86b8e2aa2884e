package com.lorvadex.utilities;

import java.util.Map;

public final class Application
{
    private Application()
    {
    }

    /**
     * Returns the simple name of the class whose main method started the program, read from the
     * bottom of the main thread's stack, or null once that thread has ended.
     */
    public static String getEntryApplicationName()
    {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
        {
            StackTraceElement[] stack = entry.getValue();

            // A thread with an empty stack is skipped. The last element of a stack is its first
            // frame, the one that started the thread.
            if ("main".equals(entry.getKey().getName()) && stack.length > 0)
            {
                String className = stack[stack.length - 1].getClassName();
                // For a class without a package, lastIndexOf gives -1 and the whole name is kept.
                // For example, "a.b.Main" gives "Main".
                return className.substring(className.lastIndexOf('.') + 1);
            }
        }

        return null;
    }
}
