package com.ericsson.cm.common.usermanagement.exception;

import com.ericsson.cm.common.messagingframework.javabeans.*;

public class UserLoginException extends Exception {
}
