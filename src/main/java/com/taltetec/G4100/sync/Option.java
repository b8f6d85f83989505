/*
 * Holds a code, a name and an int value that starts at zero.
 */
package com.taltetec.G4100.sync;

public class Option {
   public String code;
   public String name;
   public int value;
   public Option() {
      value = 0;
   }
}
