/*
 * Counts fixed-interval ticks on a java.util.Timer thread and calls CountListener directly from
 * that thread, so listener code runs off the main thread. startCounting, stop and each tick lock
 * the instance, so a restart cannot interleave with a running tick. Each start builds a fresh
 * Timer and task, and a tick reports count, then finish once maxCount is reached.
 */
package cn.obsavan.toolutils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TimerCounter {
        public int count;
        public int maxCount;
        public Timer timer;
        public TimerTask timerTask;
        public CountListener listener;

        public TimerCounter() {
                new ArrayList<>();
        }

        public TimerCounter(CountListener l) {
                new ArrayList<>();
                this.listener=l;
        }

        /**
         * maxCount 0 switches off the finish check, so this counts until stop() is called or there
         * is no listener.
         */
        public void start(int span){
                try {
                        startCounting(0,span);
                }catch (Exception e){
                        e.printStackTrace();
                }
        }

        /**
         * A span of zero or less makes Timer.schedule throw, which the empty catch swallows, so no
         * tick ever runs.
         */
        public synchronized void startCounting(int maxCount,int span){
                try{
                        this.maxCount=maxCount;
                        count = 0;//定义第一次为0
                        if(timer!=null){
                                timer.cancel();
                        }
                        if(timerTask!=null){
                                timerTask.cancel();
                        }
                        timer=null;
                        timerTask = null;
                        timer = new Timer();
                        timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                        synchronized (TimerCounter.this) {
                                        // A tick from a replaced task may already be waiting on
                                        // the lock when startCounting swaps in a new one; this
                                        // check drops it.
                                        if (timerTask != this) {
                                                return;
                                        }
                                        try {
                                                // With no listener the first tick stops the
                                                // counting.
                                                if(listener==null){
                                                        stop();
                                                } else {
                                                        // Unlike HandlerTimer the last tick is reported too:
                                                        // maxCount 3 gives count(1), count(2), count(3),
                                                        // then finish().
                                                        listener.count(++count);
                                                        if (TimerCounter.this.maxCount != 0 && TimerCounter.this.maxCount <= count){//	设置计数
                                                                stop();
                                                                timer = null;
                                                                this.cancel();
                                                                // finish runs after stop while still holding the
                                                                // reentrant lock, so it may call startCounting to
                                                                // begin a new run.
                                                                if(listener!=null){
                                                                        listener.finish();
                                                                }
                                                        }
                                                }
                                        }catch (Exception e){
                                                e.printStackTrace();
                                        }
                                        }
                                }
                        };
                        timer.schedule(timerTask, span, span);
                }catch (Exception ignored){
                }
        }

        public synchronized void stop(){
                // timer and timerTask are set and cleared together, so a non-null timer means
                // timerTask is non-null too.
                if(timer!=null)
                {
                        timer.cancel();
                        timerTask.cancel();
                        timer=null;
                        timerTask=null;
                }
        }


        public interface CountListener{
                void count(int ci);
                void finish();
        }
}
