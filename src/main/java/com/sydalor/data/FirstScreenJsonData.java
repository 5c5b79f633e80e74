/*
 * A serializable subject id and name pair, so it can travel as an Intent or Bundle extra.
 */
package com.sydalor.data;

import java.io.Serializable;

public class FirstScreenJsonData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String subjectId;
	private String subjectName;

	public String getSubjectId() {
		return subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}
}
