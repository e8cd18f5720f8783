package com.ericsson.cm.common.runtimeproperties.event;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class RuntimePropertiesEventBody extends EventBody {
}
