/*
 * Stand-in for the Tencent map SDK's helper table `i` that a.java's licence-key check reads. It
 * holds no key data: the table is all zeros and the check characters are U+FFFF, which no key
 * contains, so the check always refuses.
 */
package com.tencent.map.b;

final class i {
    static final String a = new String(new char[32]).replace('\0', '\uffff');
    static final int[] b = new int[256];

    private i() {
    }

    static int a(char c) {
        return c;
    }

    /** A name is given. */
    static boolean a(String name) {
        return name != null && !name.isEmpty();
    }

    /** A code is long enough for the check to read its characters 0 to 28. */
    static boolean b(String code) {
        return code != null && code.length() >= 29;
    }
}
