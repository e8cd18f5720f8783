package com.ericsson.cm.common.resourcemanagement.event;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class ResourceGetAllEventBody extends EventBody {
}
