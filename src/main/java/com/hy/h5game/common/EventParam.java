/*
 * Event carried on EventBus: an int type plus up to three arguments. Arrays.copyOf pads missing
 * arguments with null and drops any past the third, so for new EventParam(10013) every getter
 * returns null.
 */
package com.hy.h5game.common;

import java.util.Arrays;

public class EventParam {
    private int type;
    private Object[] args;

    public EventParam(int type, Object... args) {
        this.type = type;
        this.args = Arrays.copyOf(args, 3);
    }

    public int getType() {
        return type;
    }

    public Object getArgs() {
        return args[0];
    }

    public Object getArgs2() {
        return args[1];
    }

    public Object getArgs3() {
        return args[2];
    }
}
