// Stand-in for the runtime-permission library's answer (not served).
package com.g.a;

public class a_2 {
    public final String a;  // name
    public final boolean b; // granted
    public final boolean c; // should show the rationale

    public a_2(String a, boolean b, boolean c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
