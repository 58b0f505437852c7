package com.pelrolio.agentry.client.android.ui.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A Permutation is a basic utility class for storing numbers in some 
 * sequential order. The Permutation maybe queried for the Position
 * of a given value like an inverse lookup table. Also, values can be Moved
 * to different locations which affects the position of the other values.
 */
public class Permutation {
	/**
	 * Holds each value from 0 to size-1 exactly once, and a value's index is its position.
	 */
	private List<Integer> _list;

	/**
	 * Builds the identity (0, 1, ..., size-1), and size 0 gives an empty permutation.
	 */
	public Permutation(int size) {
		if(size < 0) {
			throw new IllegalArgumentException("size cannot be negative");
		}
		_list = new ArrayList<Integer>(size);
		for(int i = 0 ; i < size; i++) {
			_list.add(Integer.valueOf(i));
		}
	}
	
	public Permutation(int [] array) {
		if(array == null) {
			throw new NullPointerException("array cannot be null");
		}
		
		_list = new ArrayList<Integer>(array.length);
		for(int i = 0 ; i < array.length; i++) {
			_list.add(Integer.valueOf(array[i]));
		}
		if(!isValid()) {
			throw new IllegalArgumentException("invalid elements in array: " + array);
		}
	}

	/**
	 * Valid only if every value lies in 0..size-1 and none repeats. For example, {2,0,1} passes,
	 * while {0,2} and {1,1} fail.
	 */
	private boolean isValid() {
		
		Set<Integer> set = new HashSet<Integer>(_list.size());
		for(int i : _list) {
			if(i < 0 || i >= _list.size()) {
				return false;
			}
			if(!set.add(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An out-of-range position gives -1 rather than an exception, and getPosition likewise gives
	 * -1 for an absent value.
	 */
	public int getValue(int position) {
		if(position < 0 || position >= _list.size()) {
			return -1;
		}
		return _list.get(position);
	}
	
	public int getPosition(int value) {
		return _list.indexOf(value);
	}
	
	private void insert(int position, int value) {
		if(_list.contains(value)) {
			throw new IllegalArgumentException("permutation already contains " + value);
		}
		_list.add(position, value);
	}
	
	private void removeValue(int value) {
		if(!_list.contains(value)) {
			throw new IllegalArgumentException("permutation does not contain " + value);
		}
		// Boxed so that remove(Object) removes the value, not the element at that index.
		_list.remove(Integer.valueOf(value));
	}
	
	/**
	 * newPosition is counted after the removal, so it must be 0..size-1. For example, (0,1,2,3)
	 * with move(0,3) gives (3,0,1,2).
	 */
	public void move(int newPosition, int value) {
		removeValue(value);
		insert(newPosition, value);
	}
	
	public int [] toArray() {
		int [] intArray = new int[_list.size()];
		for(int i = 0 ; i < _list.size(); i++) {
			intArray[i] = _list.get(i);
		}
		return intArray;
	}
	
	@Override
	public String toString() {
		return _list.toString().replace("[", "(").replace("]", ")");
	}
}
