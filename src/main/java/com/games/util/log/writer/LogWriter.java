/*
 * Base for level-specific writers: log runs the subclass's open, write and close in that order.
 * Subclasses can prefix a message with the code that called LogUtil.
 */
package com.games.util.log.writer;

import com.games.util.log.LogUtil;

public abstract class LogWriter {

    protected  String tag;

    public LogWriter(String tag)
    {
        this.tag = tag;
    }

    protected abstract void open();
    protected abstract void write(String msg);
    protected abstract void close();

    public void log(String msg)
    {
        open();
        write(msg);
        close();
    }

    /**
     * Walks the stack from the top and returns the first frame that follows a LogUtil frame, which
     * is LogUtil's caller. Returns null when LogUtil is not on the stack.
     */
    protected StackTraceElement findCaller() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        boolean isFindLogUtil = false;
        for (StackTraceElement st : stack) {
            boolean visitUtil = st.getClassName().equals(LogUtil.class.getName());
            if(isFindLogUtil&&!visitUtil) {
                return st;
            }
            isFindLogUtil = visitUtil;
        }
        return null;
    }

    /**
     * msg behind the class, method and line of the code that called LogUtil, where one is found.
     */
    protected String withCaller(String msg) {
        StackTraceElement caller = findCaller();
        if (caller == null) {
            return msg;
        }
        return caller.getClassName() + "." + caller.getMethodName() + "(" + caller.getLineNumber() + "): " + msg;
    }
 }
