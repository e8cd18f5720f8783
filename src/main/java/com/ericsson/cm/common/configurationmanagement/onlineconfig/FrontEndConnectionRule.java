package com.ericsson.cm.common.configurationmanagement.onlineconfig;

import java.io.Serializable;

/**
 * The link settings of a system type whose activity starts transactions (a front end), which
 * the model gives with "settings=frontend".
 */
public class FrontEndConnectionRule implements Serializable {

	private static final long serialVersionUID = 1L;
}
