package com.calredor.framework.greenwood.adapters;

import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер, предоставляющий функциональность работы с фильтрами
 *
 * @param <T> Тип данных
 */
public abstract class FilterableDataAdapter<T> extends DataAdapter<T> implements Filterable {
	/**
	 * Список оригинальных данных
	 */
	private List<T> mOriginalData = new ArrayList<>();
	/**
	 * Используем ли мы сейчас оригинальные данные
	 */
	public boolean mIsOriginalData = true;
	private IFilteringListener mFilteringListener;

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		// Если основной список стал больше оригинального, оригинальные данные устарели
		// и будут заново собраны при следующей фильтрации
		if (mOriginalData.size() < getCount()) {
			mOriginalData.clear();
		}
	}

	public Filter getFilter() {
		return new Filter() {
			// Runs on the Filter worker thread. The snapshot is taken here once and reused by
			// later queries.
			protected FilterResults performFiltering(CharSequence constraint) {

				if (mOriginalData.isEmpty()) {
					// getData returns a copy, so later setData calls with filtered lists do not
					// alter the snapshot.
					mOriginalData = getData();
				}

				// A null or empty constraint restores the full snapshot.
				List<T> filteredData = TextUtils.isEmpty(constraint) ? mOriginalData : getFilteredData(mOriginalData, constraint);

				FilterResults results = new FilterResults();
				results.values = filteredData;

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread. setData also triggers the notifyDataSetChanged override
				// above. The flag is set here, from this result's own constraint.
				mIsOriginalData = TextUtils.isEmpty(constraint);
				setData((List<T>) results.values);
				if (mFilteringListener != null) {
					if (isOriginalData()) {
						mFilteringListener.onOriginalPublished();
					} else {
						mFilteringListener.onFilteredPublished();
					}
				}
			}
		};
	}

	public boolean isOriginalData() {
		return mIsOriginalData;
	}

	/**
	 * Фильтрация данных
	 *
	 * @param data  Данные, над
	 *              которыми у нас происходит операция фильтрации
	 * @param query Поисковой запрос
	 * @return фильтрованные данные
	 */
	public abstract List<T> getFilteredData(List<T> data, CharSequence query);

	public void setFilteringListener(IFilteringListener filteringListener) {
		mFilteringListener = filteringListener;
	}

	public interface IFilteringListener {
		public void onFilteredPublished();

		public void onOriginalPublished();
	}
}
