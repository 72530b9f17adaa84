/*
 * Simulates report progress off the UI thread. While adapter.running stays true, it posts progress
 * 1 through 100 to the handler as message 1, pausing between steps, and then posts message 2. If
 * the cancel button clears running, the loop exits and posts message 3 instead.
 */
package ks.cm.antivirus.scan.result;

import android.os.Message;

import java.util.Random;

class ProgressThread extends Thread {
    final SafeResultAdapter adapter;
    int progress = 0;

    ProgressThread(SafeResultAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        while (adapter.running) {
            if (progress <= 99) {
                progress++;
                Message msg = adapter.handler.obtainMessage();
                msg.arg1 = progress;
                msg.what = 1;
                adapter.handler.sendMessage(msg);

                // fake report 50~100ms
                Random r = new Random();
                // nextInt(50) gives 0 to 49, so each step sleeps 50 to 99 ms, and 100 steps take
                // about 5 to 10 s.
                long sleep = 50 + r.nextInt(50);
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                adapter.handler.sendEmptyMessage(2);
                return;
            }
        }
        // The flag is restored so that the next startReportProgress run loops again.
        adapter.running = true;//on cancel button
        adapter.handler.sendEmptyMessage(3);
    }
}
