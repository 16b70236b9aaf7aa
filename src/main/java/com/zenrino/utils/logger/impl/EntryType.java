package com.zenrino.utils.logger.impl;

/**
 * Kind of entry; Gson writes it by constant name.
 */
public enum EntryType {
	FUNC, //function entry
	TIMER, //timer entry
	COUNTER,	//counter entry
	TECH, //technical
	NONE //legacy
}
