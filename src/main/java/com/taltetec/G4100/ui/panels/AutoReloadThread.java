/*
 * Refreshes through the toolbar's controller, waits delay milliseconds in 200 ms steps, and
 * repeats until the toolbar's loadThread is cleared, then deactivates the reload button.
 */
package com.taltetec.G4100.ui.panels;

class AutoReloadThread extends Thread {
   final AutoReloadMenuListener owner;
   final long delay;
   AutoReloadThread(AutoReloadMenuListener _owner, String _name, long _delay) {super(_name); owner = _owner; delay = _delay;}
   @Override
   public void run() {
      while(owner.owner.loadThread != null) {
         owner.owner.controller.refresh();
         long wait = 0;
         try {
            // Short sleeps let a stop take effect within about 200 ms; a delay of 30000 ms is 150
            // steps.
            while (wait < delay && owner.owner.loadThread != null) {
               Thread.sleep(200);
               wait += 200;
            }
         } catch (InterruptedException ex) {ex.printStackTrace();}
      }
      owner.owner.reloadButton3.setActive(false);
   }

}
