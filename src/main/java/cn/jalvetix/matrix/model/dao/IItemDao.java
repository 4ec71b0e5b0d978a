/*
 * Common contract for the item DAOs: lookup, listing, saving and deletion of one item type E, plus
 * table creation and upgrade hooks that take a SQLiteDatabase.
 */
package cn.jalvetix.matrix.model.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public interface IItemDao<E> {
	public static String ID_KEY = "id";
	public static String NAME_KEY = "name";
	
	/**
	 * 根据ID
	 * @param itemId
	 * @return
	 */
	public E findItemById(String itemId);
	
	public List<E> findAllItems();
	
	public void saveItem(E item);
	
	public void deleteItem(E item);
	
	public void deleteAll();
	
	public void createTable(SQLiteDatabase db);
	
	public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
}
