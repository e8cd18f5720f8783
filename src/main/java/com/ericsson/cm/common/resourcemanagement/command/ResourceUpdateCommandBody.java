package com.ericsson.cm.common.resourcemanagement.command;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class ResourceUpdateCommandBody extends MM_MessageBody {
}
