/*
 * Runs numRounds Feistel rounds over a 64-bit block passed as two ints, using the caller's lookup
 * tables S, and writes the output into ed. For decryption the key is reversed in place for the run
 * and restored afterwards.
 */
package com.a.b;

public final class BlockCipherRounds {

  public static void rounds(int _o1, int _o2, boolean encrypt, int numRounds, int[] key, int[][] S, int[] ed) {
    if (!encrypt) {
      reverse(key);
    }
    for (int i = 0; i < numRounds; i++) {
      int sum = _o1 ^ key[i];
      int o = _o2 ^ (
                    (S[0][(sum >>> 24)] + S[1][(sum >>> 16) & 0xFF])
              ^     S[2][(sum >>> 8) & 0xFF])
              +     S[3][(sum) & 0xFF];
      _o2 = sum;
      _o1 = o;
    }
    // The final step uses the last two key words, so a key needs numRounds + 2 entries for these
    // not to overlap the round words. When decrypting with 18 entries, these are the original
    // key[1] and key[0].
    _o1 ^= key[key.length - 2];
    _o2 ^= key[key.length - 1];
    if (!encrypt) {
      reverse(key);
    }
    // The halves swap places here. Because _o1 and _o2 are copies, ed is the only way results
    // reach the caller.
    ed[0] = _o2; ed[1] = _o1;
  }

  private static void reverse(int[] array) {
    for (int i = 0; i < array.length / 2; i++) {
      int o = array[i];
      array[i] = array[array.length - i - 1];
      array[array.length - i - 1] = o;
    }
  }
}
