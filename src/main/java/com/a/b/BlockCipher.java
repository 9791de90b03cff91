/*
 * Transforms one 64-bit block, given as four 16-bit chars, through 16 Feistel rounds using the
 * four lookup tables in iF.ˊ and an 18-word key. The key array is reversed in place for the run
 * and reversed back before returning, which restores the caller's order. The result overwrites
 * data and is also returned as {left, right}.
 */
package com.a.b;

public final class BlockCipher {

  public static int[] crypt(char[] data, int[] key, boolean encrypt) {
    // The first char fills the top 16 bits, so data {0x0001, 0x0002} gives o1 = 0x00010002.
    int o1 = data[0] << 16 ^ data[1];
    int o2 = data[2] << 16 ^ data[3];
    reverse(key);
    for (int i = 0; i < 16; i++) {
      int sum = o1 ^ key[i];
      iF table = iF.ˊ;
      o1 = o2 ^ (
                (table.ॱ[0][(sum >>> 24)] + table.ॱ[1][(sum >>> 16) & 0xFF])
          ^      table.ॱ[2][(sum >>> 8) & 0xFF])
          +      table.ॱ[3][(sum) & 0xFF];
      o2 = sum;
    }
    // After the reversal, key[16] and key[17] hold the original key[1] and key[0]. Pairing them
    // with o1 and o2 this way also undoes the last round's swap.
    int right = key[16] ^ o1;
    int left = key[17] ^ o2;
    int[] ed = {left, right};
    data[0] = (char) (left >>> 16);
    data[1] = (char) left;
    data[2] = (char) (right >>> 16);
    data[3] = (char) right;
    reverse(key);
    return ed;
  }

  private static void reverse(int[] array) {
    for (int i = 0; i < array.length / 2; i++) {
      int o = array[i];
      array[i] = array[array.length - i - 1];
      array[array.length - i - 1] = o;
    }
  }
}
