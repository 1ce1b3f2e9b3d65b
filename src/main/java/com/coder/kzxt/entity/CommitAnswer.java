/*
 * Carries one question's answer for submission: result and question ids, question type and chosen
 * answers. The answer list is kept by reference, so later changes the caller makes to it show
 * through getResultList.
 */
package com.coder.kzxt.entity;

import java.util.List;

/**
 * 要提交的一道题的答案
 */
public class CommitAnswer {
	private String resultId;
	private String questionId;
	private String questionType;
	private List<String> resultList;

	public CommitAnswer(String resultId, String questionId, String questionType, List<String> resultList) {
		this.resultId = resultId;
		this.questionId = questionId;
		this.questionType = questionType;
		this.resultList = resultList;
	}

	public String getResultId() {
		return resultId;
	}

	public String getQuestionId() {
		return questionId;
	}

	/** 题型，如 single */
	public String getQuestionType() {
		return questionType;
	}

	/** 选择的答案 */
	public List<String> getResultList() {
		return resultList;
	}
}
