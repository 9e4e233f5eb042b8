package com.JalnoVo.Parole.storage.files;

import core.tools.data.messages.ParamMessage;

/** Intent messages of the file list screen. */
public class FileRequests {

    /** Asks the file list to add a document entry, and what to do then. */
    public static class LaunchData extends ParamMessage {
        public final StringParam path = new StringParam("path", null);
        public final StringParam label = new StringParam("label", null);
        public final BoolParam attached = new BoolParam("attached", false);
        public final BoolParam widgetConfig = new BoolParam("widgetConfig", false);
        public final BoolParam returnResult = new BoolParam("returnResult", false);
        public final BoolParam done = new BoolParam("done", false);
    }

    /** A chosen or created document file and its type. */
    public static class ReturnData extends ParamMessage {
        public final StringParam path = new StringParam("path", null);
        public final StringParam type = new StringParam("type", null);
    }
}
