package com.calredor.framework.greenwood.adapters;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс, предоставляющий функционал множественного выбора элементов. Актуален для адаптеров,
 * работающих в т.ч. со списками.
 *
 * @param <T> Тип данных, с которыми работает адаптер
 */
public abstract class MultiSelectionAdapter<T> extends DataAdapter<T> {

	private ISelectionListener<T> mSelectionListener;

	/**
	 * Набор выбранных элементов с их позициями в адаптере
	 */
	private SparseArray<T> mSelections = new SparseArray<>();

	/**
	 * Флаг, сигнализирующий о том, активен ли режим множественного выбора
	 */
	private boolean mMultiSelectionMode = false;

	protected final boolean isSelected(int position) {
		// Outside the mode every row reads as unselected, even if selections remain.
		return mMultiSelectionMode && mSelections.get(position) != null;
	}

	/**
	 * Инициировать попытку выбора элемента.
	 * Не имеет смысл, если в данный момент мы не в режиме множественного выбора
	 *
	 * @param position Позиция элемента в адаптере
	 * @return {@code true}, если действие с указанным элементом удалось.
	 */
	public final boolean selectItem(int position) {
		// Does nothing and returns false while the mode is off.
		return selectItem(position, mMultiSelectionMode);
	}

	/**
	 * Toggles position. A selected position is deselected, otherwise it is selected if
	 * canSelectItem allows. Only a new selection returns true. The listener gets the count after
	 * the change.
	 */
	private boolean selectItem(int position, boolean enabled) {

		boolean actionHappened = false;

		if (enabled) {
			T item = mSelections.get(position);
			if (item != null) {
				// The key is the adapter position at the time of selection.
				mSelections.delete(position);
				if (mSelectionListener != null) {
					mSelectionListener.onItemUnSelected(item, position, mSelections.size());
				}
			} else {

				T newItem = getItem(position);
				if (canSelectItem(newItem, position)) {
					mSelections.put(position, newItem);
					if (mSelectionListener != null) {
						mSelectionListener.onItemSelected(newItem, position, mSelections.size());
					}
					actionHappened = true;
				}
			}

			// Redraws even when canSelectItem refused, so rows refresh their isSelected state.
			notifyDataSetChanged();
		}

		return actionHappened;
	}

	/**
	 * Предоставляет возможность определения возможности / невозможности выбора определенного
	 * элемента, а также определереия ограничений для базового метода {@link #selectItem(int,
	 * boolean)}, который является родительским для методов выбора.
	 *
	 * @param item     Потенциально выбираемый элемент
	 * @param position Позиция потенциально выбираемого элемента
	 * @return Возвращает {@code true}, если переданный элемент может быть добавлен в список
	 * выбранных.
	 */
	@SuppressWarnings("SameReturnValue")
	protected boolean canSelectItem(T item, int position) {
		return true;
	}

	/**
	 * Возвращает список выбранных элементов
	 */
	public final List<T> getSelectedItems() {
		ArrayList<T> selectedItems = new ArrayList<>(mSelections.size());

		for (int i = 0; i < mSelections.size(); i++) {
			// Order follows ascending position, not the order of selection.
			selectedItems.add(mSelections.get(mSelections.keyAt(i)));
		}
		return selectedItems;
	}

	/**
	 * Активировать режим множественного выбора
	 */
	public final void startMultiSelectionMode() {
		mMultiSelectionMode = true;
	}


	/**
	 * Более короткая версия {@link #startMultiSelectionMode()}, которая позволяет активировать
	 * режим и сразу же выбрать сробытийный элемент.
	 *
	 * @param position Позиция события, которое инициировало режим
	 * @return {@code true}, если попытка сначала "старта режима" и "выбора текущего элемента"
	 * завершилась удачно
	 */
	public final boolean startMultiSelectionMode(int position) {
		boolean allowed = false;
		// Selection is tried with the mode forced on. The mode starts only if it succeeded, so a
		// refused item leaves it off.
		if (selectItem(position, true)) {
			startMultiSelectionMode();
			allowed = true;
		}

		return allowed;
	}

	/**
	 * Деактивировать режим множественного выбора. Список выбранных очищается
	 */
	public final void stopMultiSelectionMode() {
		// Clears without calling onItemUnSelected for each item.
		mSelections.clear();
		mMultiSelectionMode = false;
		notifyDataSetChanged();
	}

	public final boolean isInMultiSelectionMode() {
		return mMultiSelectionMode;
	}

	public interface ISelectionListener<I> {
		void onItemSelected(I item, int position, int selectionCount);

		void onItemUnSelected(I item, int position, int selectionCount);
	}


	/**
	 * Подписка на изменения в отслеживаемой коллекции
	 *
	 * @param selectionListener listener
	 */
	public final void setSelectionListener(ISelectionListener<T> selectionListener) {
		mSelectionListener = selectionListener;
	}
}
