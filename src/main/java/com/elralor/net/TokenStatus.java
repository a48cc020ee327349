/*
 * Process-wide holder of the access token and two clocks used to judge its age: issuedAt, which
 * callers set, and startTime, which callers set or which is filled in on first read. Reading the
 * minutes since either clock also updates a flag. timedOut turns on at 4 minutes since issue, and
 * refreshRequired turns on at 5 minutes since start.
 */
package com.elralor.net;

import android.util.Log;

public class TokenStatus {
    private static TokenStatus instance = new TokenStatus();

    private String accessToken;
    private long issuedAt = 0;
    private long startTime = 0;

    private boolean refreshRequired = false;
    private boolean timedOut = false;

    private TokenStatus(){}

    public static TokenStatus getInstance(){
        if(instance == null){
            instance = new TokenStatus();
        }
        return instance;
    }

    public long getMinutesSinceIssued(){
        long m = (System.currentTimeMillis() - getInstance().getIssuedAt()) / (60 * 1000);
        // An issuedAt of 0 means no token was ever issued, so timedOut stays false whatever m is.
        getInstance().setTimedOut(getInstance().getIssuedAt() != 0 && 4 <= m);
        return m;
    }

    public void setIssuedAt(long issuedAt){
        this.issuedAt = issuedAt;
    }

    public void setAccessToken(String token){
        this.accessToken = token;
    }

    public void setRefreshRequired(boolean refreshRequired){
        this.refreshRequired = refreshRequired;
    }

    public long getMinutesSinceStart(){
        Log.d("EACH-TokenStatus",getInstance().getStartTime()+"");
        long m = (System.currentTimeMillis() - getInstance().getStartTime()) / (60 * 1000);
        // Worked case: if startTime was 6 minutes ago, then m = 6, refreshRequired becomes true
        // and startTime is kept. If it was 2 minutes ago, the flag is false and startTime resets
        // to now, so the 5-minute limit measures the gap between successive calls rather than the
        // total age.
        getInstance().setRefreshRequired(getInstance().getStartTime() != 0 && 5 <= m);
        if(!getInstance().isRefreshRequired()){
            getInstance().setStartTime(System.currentTimeMillis());
        }
        return m;
    }

    public void setStartTime(long startTime){
        Log.i("EACH-TokenStatus","---------------------------------");
        Log.i("EACH-TokenStatus","更新時間："+startTime);
        this.startTime = startTime;
    }

    public void setTimedOut(boolean timedOut){
        this.timedOut = timedOut;
    }

    public String getAccessToken(){
        return accessToken;
    }

    public long getIssuedAt(){
        return issuedAt;
    }

    public long getStartTime(){
        if(startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        return startTime;
    }

    public boolean isRefreshRequired(){
        return refreshRequired;
    }

    public boolean isTimedOut(){
        return timedOut;
    }
}
