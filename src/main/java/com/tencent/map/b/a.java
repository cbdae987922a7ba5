package com.tencent.map.b;

public final class a {

  private static a a_15 = null;

  private a() {
  }

  // Sum of the characters' values, mixed with the text's length.
  static int access$3600(a owner, String text) {
    int length = text.length();
    int sum = 0;
    for (int index = 0; index < length; index++) {
      sum += i.a(text.charAt(index));
    }
    // The shift and add run before the XOR, giving (length * 129) ^ sum; for length 2 that is 258
    // ^ sum.
    return (length << 7) + length ^ sum;
  }

  public static synchronized a a() {
    if (a_15 == null) a_15 = new a();
    return a_15;
  }

  // Characters 27 and 28 of the code must match a table checksum of its first 27 characters.
  public final boolean a(String name, String code) {
    boolean result = false;
    if (i.a(name)) {
      if (i.b(code)) {
        if (new a$1(this, (byte) 0).a(name, code)) {
          int crc = 0;
          for (int index = 0; index < 27; index++) {
            // The mask applies to the shifted value before the XOR, because & binds tighter than
            // ^.
            crc = i.b[(crc ^ i.a(code.charAt(index))) & 0xff] ^ crc >> 8 & 0xff;
          }
          if (code.charAt(27) == i.a.charAt(crc & 0x1f) && code.charAt(28) == i.a.charAt(crc >> 5 & 0x1f)) {
            result = true;
          }
        }
      }
    }
    return result;
  }
}
