package com.lordator.happyzebra;

public interface OnLowMemoryListener {
	
	void onLowMemory();
	
}
