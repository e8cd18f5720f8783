package com.ericsson.cm.common.resourcemanagement;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class Resource {
}
