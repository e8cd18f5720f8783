package com.ericsson.cm.common.resourcemanagement.command;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class ResourceGetAllCommandBody extends MM_MessageBody {
}
