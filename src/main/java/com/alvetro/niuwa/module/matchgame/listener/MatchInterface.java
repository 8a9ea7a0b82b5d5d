/*
 * Callback through which a match page reports a correct or wrong pick.
 */
package com.alvetro.niuwa.module.matchgame.listener;

public interface MatchInterface {
	/**
	 * 答对
	 */
	void bingo();

	/**
	 * 回答错误
	 */
	void wrongAnswer();
}
