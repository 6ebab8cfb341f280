// Stand-in for the all-in host: one analytics record handed to the log plugin.
package com.kwai.opensdk.allin.client.model;

import com.kwai.opensdk.allin.client.enums.LogType;
import com.kwai.opensdk.allin.client.face.IReportData;

public class LogData implements IReportData {
    private final LogType kanasType;
    private String name, action, details, params, sessionId;
    private int actionType, status, operationType, type, mode, source;
    private long createTime;
    private boolean realTime;

    public LogData(LogType kanasType) {
        this.kanasType = kanasType;
    }

    public LogData name(String name) { this.name = name; return this; }
    public LogData action(String action) { this.action = action; return this; }
    public LogData details(String details) { this.details = details; return this; }
    public LogData params(String params) { this.params = params; return this; }
    public LogData sessionId(String sessionId) { this.sessionId = sessionId; return this; }
    public LogData actionType(int actionType) { this.actionType = actionType; return this; }
    public LogData status(int status) { this.status = status; return this; }
    public LogData operationType(int operationType) { this.operationType = operationType; return this; }
    public LogData type(int type) { this.type = type; return this; }
    public LogData mode(int mode) { this.mode = mode; return this; }
    public LogData source(int source) { this.source = source; return this; }
    public LogData createTime(long createTime) { this.createTime = createTime; return this; }
    public LogData realTime(boolean realTime) { this.realTime = realTime; return this; }

    public LogType getKanasType() { return kanasType; }
    public String getName() { return name; }
    public String getAction() { return action; }
    public String getDetails() { return details; }
    public String getParams() { return params; }
    public String getSessionId() { return sessionId; }
    public int getActionType() { return actionType; }
    public int getStatus() { return status; }
    public int getOperationType() { return operationType; }
    public int getType() { return type; }
    public int getMode() { return mode; }
    public int getSource() { return source; }
    public long getCreateTime() { return createTime; }
    public boolean isRealTime() { return realTime; }
}
