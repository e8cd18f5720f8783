package com.ericsson.cm.common.resourcemanagement;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public enum ResourceType {
	ALL_LOCAL, LookUpProfile, DatabasePoolProfile, EREProfile, SCAPProfile, HTTPProfile
}
