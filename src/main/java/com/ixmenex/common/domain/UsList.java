/*
 * Extends ArrayList with predicate-based helpers for finding, filtering, projecting, summing and
 * de-duplicating elements, written as plain loops over the list. Helpers that return lists build a
 * new UsList and leave this one unchanged; remove(predicate) and removeAll(predicate) are the ones
 * that mutate it. Predicates and projections are Action and Function callbacks, called per
 * element.
 */
package com.ixmenex.common.domain;

import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.dialog.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

@SuppressWarnings("unused")
public class UsList<T> extends ArrayList<T> {
    public UsList(){

    }

    /**
     * Lets a caller fill the list inline, since the action receives it right after construction.
     */
    public UsList(Action.P1<UsList<T>> params){
        params.apply(this);
    }

    public UsList(java.util.Collection<? extends T> collection) {
        super(collection);
    }

    /**
     * Returns a copy rather than a view, and skips out-of-range indices silently. For example, on
     * a 3-element list subList(1, 5) returns elements 1 and 2.
     */
    @Override
    public UsList<T> subList(int fromIndex, int toIndex) {
        UsList<T> result = new UsList<>();
        for (int i = fromIndex; i < toIndex; i++) {
            try {
                result.add(get(i));
            } catch (Exception e) {

            }
        }
        return result;
    }

    public void loop(Action.P1<T> action) {
        for (T item : this) action.apply(item);
    }
    /**
     * Passes the iterator along with each element, so the action can call iterator.remove() to
     * drop the current element during the loop.
     */
    public void forEachIterator(Action.P2<Iterator<T>, T> action) {
        Iterator<T> iterator = iterator();
        T item;
        while (iterator.hasNext()) {
            item = iterator.next();
            action.apply(iterator, item);
        }
    }


    public T get(Function.P1<T, Boolean> predicate) {
        for (T item : this) {
            if (predicate.apply(item)) return item;
        }
        return null;
    }

    public T find(Function.P1<T, Boolean> predicate) {
        for (T item : this) {
            if (predicate.apply(item)) return item;
        }
        return null;
    }

    /**
     * Prefers an element that matches both predicates; otherwise it returns the last element that
     * matched only the first. For [a1, a2] where both pass predicate and only a1 passes
     * predicate2, it returns a1; if neither passes predicate2, it returns a2.
     */
    public T find(Function.P1<T, Boolean> predicate, Function.P1<T, Boolean> predicate2) {
        if (predicate2 == null) return find(predicate);

        T temp = null;
        for (T item : this) {
            if (predicate.apply(item)) {
                if (predicate2.apply(item)) return item;
                else temp = item;
            }
        }
        return temp;
    }



    /**
     * Scans from the end, so it returns the last match.
     */
    public T findByReverse(Function.P1<T, Boolean> predicate) {
        for (int i = size() - 1; i >= 0; i--) {
            T item = get(i);
            if (predicate.apply(item)) return item;
        }
        return null;
    }

    public boolean any(Function.P1<T, Boolean> predicate) {
        return find(predicate) != null;
    }

    public boolean all(Function.P1<T, Boolean> predicate) {
        for (T item : this) {
            if (!predicate.apply(item)) return false;
        }
        return true;
    }

    /**
     * Adds the function's values with int arithmetic, so a very large total wraps around.
     */
    public int sum(Function.P1<T, Integer> predicate) {
        int sum = 0;
        for (T item : this) {
            sum += predicate.apply(item);
        }
        return sum;
    }


    public UsList<T> findAll(Function.P1<T, Boolean> predicate) {
        UsList<T> result = new UsList<>();
        for (T item : this) {
            if (predicate.apply(item)) result.add(item);
        }
        return result;
    }

    /**
     * The predicate also receives the result built so far, so it can decide each element based on
     * what was already kept, for example to cap the count.
     */
    public UsList<T> subList(Function.P2<UsList<T>, T, Boolean> predicate) {
        UsList<T> result = new UsList<>();
        for (T item : this) {
            if (predicate.apply(result, item)) result.add(item);
        }
        return result;
    }


    /**
     * Removes only the first matching element.
     */
    public void remove(Function.P1<T, Boolean> predicate) {
        remove(find(predicate));
    }

    /**
     * Collects the matches first, then removes every element equal to one of them through
     * ArrayList.removeAll.
     */
    public void removeAll(Function.P1<T, Boolean> predicate) {
        removeAll(findAll(predicate));
    }

    
    public boolean contains(Function.P1<T, Boolean> predicate) {
        return get(predicate) != null;
    }

    public boolean containsNot(Function.P1<T, Boolean> predicate) {
        return get(predicate) == null;
    }


    public <D> UsList<D> select(Function.P1<T, D> predicate) {
        UsList<D> result = new UsList<>();
        for (T item : this) result.add(predicate.apply(item));
        return result;
    }

    public <D> UsList<D> selectMany(Function.P1<T, Collection<D>> predicate) {
        UsList<D> result = new UsList<>();
        for (T item : this) {
            Collection<D> items = predicate.apply(item);
            if (items != null) result.addAll(items);
        }
        return result;
    }

    /**
     * Projects each element and keeps the first occurrence of each non-null value, compared with
     * equals, in list order.
     */
    public <D> UsList<D> distinct(Function.P1<T, D> predicate) {
        return distinct(predicate, null);
    }

    public <D> UsList<D> distinct(Function.P1<T, D> predicate, Function.P1<D, Boolean> exclude) {
        UsList<D> result = new UsList<>();
        D item;
        if (exclude == null) {
            for (T t : this) {
                item = predicate.apply(t);
                if (item != null) {
                    if (!result.contains(item)) {
                        result.add(item);
                    }
                }
            }
        } else {
            for (T t : this) {
                item = predicate.apply(t);
                if (item != null) {
                    // adds a new item only while no collected item matches exclude
                    if (!result.contains(item) && !result.contains(exclude)) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }
  
    /**
     * Returns each element for which the predicate is true against some other element, once each
     * and in list order. Pairs of the same reference are skipped, and a null predicate result
     * counts as false. The cost grows with the square of the list size.
     */
    public UsList<T> duplicate(Function.P2<T, T, Boolean> predicate) {
        UsList<T> result = new UsList<>();
        Boolean duplicate;

        for (T t1 : this) {
            for (T t2 : this) {
                if (t1 == t2) continue;
                duplicate = predicate.apply(t1, t2);
                if (duplicate != null && duplicate && !result.contains(t1)) {
                    result.add(t1);
                }
            }
        }
        return result;
    }
  
}
