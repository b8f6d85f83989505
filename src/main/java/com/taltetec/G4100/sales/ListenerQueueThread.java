/*
 * Runs the point-of-sale screen's queued action listeners on its own thread, away from the event
 * thread, until owner.closingAllowed becomes true. Reading and removing the queue head is guarded
 * by owner.taskLock, and busyFlag tracks whether the ticket panel is showing busy. When the queue
 * drains after work, the document lines are refreshed and the busy state is cleared on the event
 * thread.
 */
package com.taltetec.G4100.sales;

import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class ListenerQueueThread extends Thread{
    final PosScreen owner;
    ListenerQueueThread(PosScreen owner, String threadName){
        super(threadName);
        this.owner = owner;
    }
    /**
     * Runs queued listeners one at a time in order. The head stays queued while it runs and is
     * removed after it returns, or after it throws, so a failing task does not block the rest.
     */
    public void run(){
        while(!owner.closingAllowed){
            try{
                owner.taskLock.acquire();
                if(!owner.pendingTasks.isEmpty()){
                    ActionListener listener = (ActionListener)owner.pendingTasks.firstElement();
                    owner.taskLock.release();
                    // setBusy(true) is called only for the first task of a run of work, not for
                    // every task.
                    if(!owner.busyFlag) owner.ticketPanel.setBusy(true);
                    owner.busyFlag = true;
                    try{
                        listener.actionPerformed(null);
                        owner.taskLock.acquire();
                        owner.pendingTasks.removeElementAt(0);
                        owner.taskLock.release();
                    }catch(Exception ex){ ex.printStackTrace(); owner.pendingTasks.remove(listener); }
                }else{
                    owner.taskLock.release();
                    // The refresh and repaint run once per drained batch, not on every idle 50 ms
                    // pass, because busyFlag is cleared here.
                    if(owner.busyFlag){
                        owner.busyFlag = false;
                        SwingUtilities.invokeLater(() -> {
                            owner.refreshDocumentLines();
                            owner.ticketPanel.setBusy(false);
                            owner.ticketPanel.getPanel().revalidate();
                            owner.ticketPanel.getPanel().repaint();
                        });
                    }
                    Thread.sleep(50);
                }
            }catch(InterruptedException ex){ ex.printStackTrace(); }
        }
    }
}
