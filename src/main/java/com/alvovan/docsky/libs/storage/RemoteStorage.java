package com.alvovan.docsky.libs.storage;

/**
 * Storage behind an account, adding session login and logout.
 */
public interface RemoteStorage<T> extends Storage<T> {
	
	/**
	 * 登入。
	 * @return
	 */
	public boolean logIn();
	
	/**
	 * 登出
	 * @return
	 */
	public boolean logOut();
	

}
