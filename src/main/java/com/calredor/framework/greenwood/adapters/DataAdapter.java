package com.calredor.framework.greenwood.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Универсальный адаптер, реализующий общую логику добавления / удаления данных
 *
 * @param <T> Тип данных
 */
public abstract class DataAdapter<T> extends BaseAdapter {

	/**
	 * Данные
	 */
	List<T> mData = new ArrayList<>();

	/**
	 * Установка новых данных вместо текущих
	 *
	 * @param data     новые данные
	 * @param isRewrite нужно ли оповестить об изменении данных
	 */
	protected void setData(List<T> data, boolean isRewrite) {
		// Clearing first means a null or empty list leaves the adapter empty rather than keeping
		// the old items.
		mData.clear();
		if (data != null && !data.isEmpty()) {
			mData.addAll(data);
		}
		// Passing false lets callers batch several changes and notify once themselves.
		if (isRewrite) {
			notifyDataSetChanged();
		}
	}

	/**
	 * @param data См. {@link #setData(java.util.List, boolean)}
	 */
	public void setData(List<T> data) {
		setData(data, true);
	}

	/**
	 * @param data См. {@link #addData(java.util.List, boolean)}
	 */
	public void addData(List<T> data) {
		addData(data, true);
	}

	/**
	 * Добавление новых данных к существующим
	 *
	 * @param data     новые данные
	 * @param isRewrite нужно ли оповестить об изменении данных
	 */
	private void addData(List<T> data, boolean isRewrite) {
		// Unlike setData, data must not be null here, because addAll throws on null.
		mData.addAll(data);
		if (isRewrite) {
			notifyDataSetChanged();
		}
	}

	protected boolean containsItem(T item) {
		return mData.contains(item);
	}

	public void addItem(T item) {
		addItemLast(item);
	}

	protected void addItemLast(T item) {
		addItem(item, true);
	}

	protected void addItemFirst(T item) {
		addItem(0, item, true);
	}

	protected void addItemFirst(T item, boolean performRewrite) {
		addItem(0, item, performRewrite);
	}

	protected void addItemsFirst(List<T> items) {
		addItemsFirst(items, true);
	}

	protected void addItemsFirst(List<T> items, boolean performRewrite) {
		addItems(0, items, performRewrite);
	}

	/**
	 * Добавление нового элемента к существующим
	 *
	 * @param dataItem     элемент
	 * @param isRewrite нужно ли оповестить об изменении данных
	 */
	private void addItem(T dataItem, boolean isRewrite) {
		mData.add(dataItem);
		if (isRewrite) {
			notifyDataSetChanged();
		}
	}

	private void addItem(int location, T dataItem, boolean isRewrite) {
		mData.add(location, dataItem);
		if (isRewrite) {
			notifyDataSetChanged();
		}
	}

	private void addItems(int location, List<T> dataItems, boolean isRewrite) {
		// location must be within 0..size. addItemsFirst passes 0, so the new items keep their
		// order ahead of the existing ones.
		mData.addAll(location, dataItems);
		if (isRewrite) {
			notifyDataSetChanged();
		}
	}


	/**
	 * Удаление данных
	 *
	 * @param item элемент, который нужно удалить
	 */
	protected void removeItem(T item) {
		removeItem(item, true);
	}

	/**
	 * Удаление данных
	 *
	 * @param item      элемент, который нужно удалить
	 * @param rewritten нужно ли оповестить об изменении данных
	 */
	protected void removeItem(T item, boolean rewritten) {
		// Removes only the first element equal to item. An absent item leaves the list unchanged
		// but still notifies when asked.
		mData.remove(item);
		if (rewritten) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Удаление данных
	 *
	 * @param position позиция элемента, который нужно удалить
	 */
	protected void removeItem(int position) {
		removeItem(position, true);
	}

	/**
	 * Удаление данных
	 *
	 * @param position  позиция элемента, который нужно удалить
	 * @param rewritten нужно ли оповестить об изменении данных
	 */
	protected void removeItem(int position, boolean rewritten) {
		// position must be within 0..size-1.
		mData.remove(position);
		if (rewritten) {
			notifyDataSetChanged();
		}
	}

	protected void replaceItem(T oldItem, T newItem, boolean rewritten) {
		if (mData != null) {
			// Only the first equal item is replaced, at the same index, so the positions of other
			// items do not shift.
			int index = mData.indexOf(oldItem);
			if (index >= 0 && index < mData.size()) {
				mData.remove(index);
				mData.add(index, newItem);
				if (rewritten) {
					notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes after inserts or removals before it.
		return position;
	}

	/**
	 * Returns a copy, so changes to it do not reach the adapter.
	 */
	public List<T> getData() {
		List<T> data = new ArrayList<>();
		data.addAll(mData);
		return data;
	}

	/**
	 * Throws on an empty adapter, so check getCount first.
	 */
	public T getLastItem() {
		List<T> items = getData();
		return items.get(items.size() - 1);
	}

	public T getFirstItem() {
		List<T> items = getData();
		return items.get(0);
	}

}
