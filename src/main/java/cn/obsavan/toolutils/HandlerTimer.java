/*
 * Counts fixed-interval ticks on a java.util.Timer background thread and relays each one through
 * an Android Handler, so TickListener callbacks run on the Looper thread that built the object.
 * startCounting resets the count, cancels any earlier timer through Stop and schedules a task that
 * posts a what=0 message carrying the running count. handleMessage then reports count or, once
 * maxCount is reached, finish followed by Stop; a maxCount of 0 never finishes.
 */
package cn.obsavan.toolutils;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HandlerTimer {
        public int count;  //计数
        public int maxCount;   //最大计数
        public Timer timer;
        public TickListener listener;

        public HandlerTimer() {
                new ArrayList<>();
        }

        public void startCounting(int maxCount,int span){
                this.maxCount=maxCount;
                count = 0;//定义第一次为0
                Stop();     //保证 先暂停之前的定时器任务
                if(timer == null){
                        timer=new Timer();
                }
                // Stop leaves timer null, so a new Timer is always created here; the first tick
                // comes after span ms and then every span ms, and Timer rejects a span of zero or
                // less.
                timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                                try{
                                        count++;    //自增记录次数
                                        Message message=new Message();
                                        message.what=0;
                                        message.arg1=count;
                                        if(handler==null){
                                                if(timer!=null)
                                                {timer.cancel();}
                                        }else
                                                handler.sendMessage(message);
                                }catch (Exception e){
                                        e.printStackTrace();
                                }
                        }
                }, span, span);
        }

        public void Stop(){
                if(timer!=null)
                {
                        timer.cancel();
                        timer=null;
                }
                // Clearing queued what=0 messages keeps ticks posted before the stop from reaching
                // the listener afterwards.
                if(handler!=null)
                        handler.removeMessages(0);
        }

        /**
         * Handler(Callback) binds to the calling thread's Looper at construction, so the object
         * must be built on a thread that has one, such as the main thread.
         */
        public Handler handler=new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage( Message msg) {
                        if(msg.what == 0)
                        if (maxCount != 0 && maxCount <= msg.arg1){//	设置计数
                                if (HandlerTimer.this.listener != null){
                                        HandlerTimer.this.listener.finish();
                                }
                                Stop();
                        }
                        else{
                                if(listener!=null)
                                        listener.count(msg.arg1);
                        }
                        return false;
                }
        });


        public interface TickListener{
                void count(int ci);
                void finish();
        }
}
