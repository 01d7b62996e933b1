/*
 * One class serving several roles, picked by constructor and recorded in kind: 5 holds a string
 * that toString returns, 0 a HashSet, 2 a copy of a list, 4 an empty ArrayList of given capacity,
 * and 3 a ResponseHandler. Each method casts value to the type its role needs, so a call on the
 * wrong kind throws ClassCastException. spread, add2, toArray2 and size2 need an ArrayList (kinds
 * 2 and 4). containsInstanceOf and findByClass need a list of Entry, and onResponse needs kind 3.
 */
package app.version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import network.ResponseCallback;
import network.ResponseHandler;
import registry.Entry;

public final class ValueContainer implements ResponseCallback {

    public static volatile ValueContainer instance;

    // Tells which constructor built this container; only 5 changes toString()
    public final int kind;
    public final Object value;

    public ValueContainer(String inputDir) {
        kind = 5;
        this.value = inputDir;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 5:
                return (String) this.value;
            default:
                return super.toString();
        }
    }

    public ValueContainer() {
        kind = 0;
        value = new HashSet();
    }

    public ValueContainer(List rules) {
        kind = 2;
        // The list is copied, so later changes to the caller's rules do not reach this container.
        value = new ArrayList(rules);
    }

    /**
     * Appends every element of an array, Collection, Iterable or Iterator in order; null is
     * ignored and other types throw. Example: spreading two items into a list of size 3 reserves
     * capacity 5, then appends.
     */
    public void spread(Object result) {
        if (result == null) {
            return;
        }

        // Arrays are checked first. Collection comes before Iterable because every Collection is
        // also Iterable and addAll adds in one call.
        if (result instanceof Object[]) {
            Object[] items = (Object[]) result;
            if (items.length > 0) {
                ((ArrayList<Object>) this.value).ensureCapacity(((ArrayList) this.value).size() + items.length);
                Collections.addAll((ArrayList<Object>) this.value, items);
            }
        } else if (result instanceof Collection) {
            ((ArrayList) this.value).addAll((Collection) result);
        } else if (result instanceof Iterable) {
            for (Object item : (Iterable) result) {
                ((ArrayList) this.value).add(item);
            }
        } else if (result instanceof Iterator) {
            // The iterator is consumed and cannot be read again by the caller.
            Iterator iterator = (Iterator) result;
            while (iterator.hasNext()) {
                ((ArrayList) this.value).add(iterator.next());
            }
        } else {
            throw new UnsupportedOperationException("Don't know how to spread " + result.getClass());
        }
    }

    /**
     * size is only the initial capacity; the list starts empty.
     */
    public ValueContainer(int size) {
        kind = 4;
        value = new ArrayList(size);
    }

    public ValueContainer(ResponseHandler appender) {
        kind = 3;
        value = appender;
    }

    public boolean containsInstanceOf(Class type) {
        for (Entry o : (List<Entry>) this.value) {
            // isAssignableFrom also matches subclasses of type, unlike findByClass, which needs
            // the exact class.
            if (type.isAssignableFrom(o.getClass())) {
                return true;
            }
        }
        return false;
    }

    public Entry findByClass(Class target) {
        for (Entry o : (List<Entry>) this.value) {
            // Returns the first element whose runtime class equals target exactly, or null when
            // none does.
            if (o.getClass() == target) {
                return o;
            }
        }
        return null;
    }

    @Override
    public void onResponse(String name, int status, Throwable error, byte[] body, Map headers) {
        ((ResponseHandler) this.value).handleResponse(name, status, error, body, headers);
    }

    public void add2(Object t) {
        ((ArrayList<Object>) this.value).add(t);
    }

    public Object[] toArray2(Object[] tArr) {
        return ((ArrayList) this.value).toArray(tArr);
    }

    /**
     * Needs an ArrayList value, as kinds 2 and 4 hold.
     */
    public int size2() {
        return ((ArrayList) this.value).size();
    }
}
