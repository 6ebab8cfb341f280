// Stand-in for the report component's log kinds: a plain event or a custom JSON event.
package com.kwai.component.kanas;

public enum LogType {
    EVENT,
    CUSTOM
}
