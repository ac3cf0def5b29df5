// Stand-in for moshi-jsonapi: a JSON:API document whose primary data is a list of resources; it is
// that list.
package moe.banana.jsonapi2;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the list of its primary resources, with every List call routed through an inner view.
 * The view marks each resource that is set or inserted as belonging to this document, so
 * Document.find and relationship lookups resolve against it. Removing a resource leaves its
 * document link unchanged.
 */
public class ArrayDocument<T extends Resource> extends Document implements List<T> {
    private final List<T> data = new ArrayList<>();
    private final List<T> view = new View();

    private class View extends AbstractList<T> implements java.io.Serializable {
        @Override
        public T get(int index) {
            return data.get(index);
        }

        @Override
        public int size() {
            return data.size();
        }

        @Override
        public T set(int index, T element) {
            element.setDocument(ArrayDocument.this);
            return data.set(index, element);
        }

        @Override
        public void add(int index, T element) {
            element.setDocument(ArrayDocument.this);
            data.add(index, element);
        }

        @Override
        public T remove(int index) {
            return data.remove(index);
        }
    }

    public ArrayDocument() {
    }

    /** An empty array document that shares the other document's included resources, links and meta. */
    public ArrayDocument(Document document) {
        getIncluded().addAll(document.getIncluded());
        setLinks(document.getLinks());
        setMeta(document.getMeta());
    }

    @Override
    List<? extends Resource> primary() {
        return data;
    }

    @Override public int size() { return view.size(); }
    @Override public boolean isEmpty() { return view.isEmpty(); }
    @Override public boolean contains(Object o) { return view.contains(o); }
    @Override public java.util.Iterator<T> iterator() { return view.iterator(); }
    @Override public Object[] toArray() { return view.toArray(); }
    @Override public <A> A[] toArray(A[] a) { return view.toArray(a); }
    @Override public boolean add(T t) { return view.add(t); }
    @Override public boolean remove(Object o) { return view.remove(o); }
    @Override public boolean containsAll(java.util.Collection<?> c) { return view.containsAll(c); }
    @Override public boolean addAll(java.util.Collection<? extends T> c) { return view.addAll(c); }
    @Override public boolean addAll(int index, java.util.Collection<? extends T> c) { return view.addAll(index, c); }
    @Override public boolean removeAll(java.util.Collection<?> c) { return view.removeAll(c); }
    @Override public boolean retainAll(java.util.Collection<?> c) { return view.retainAll(c); }
    @Override public void clear() { view.clear(); }
    @Override public T get(int index) { return view.get(index); }
    @Override public T set(int index, T element) { return view.set(index, element); }
    @Override public void add(int index, T element) { view.add(index, element); }
    @Override public T remove(int index) { return view.remove(index); }
    @Override public int indexOf(Object o) { return view.indexOf(o); }
    @Override public int lastIndexOf(Object o) { return view.lastIndexOf(o); }
    @Override public java.util.ListIterator<T> listIterator() { return view.listIterator(); }
    @Override public java.util.ListIterator<T> listIterator(int index) { return view.listIterator(index); }
    @Override public List<T> subList(int fromIndex, int toIndex) { return view.subList(fromIndex, toIndex); }

    @Override
    public boolean equals(Object o) {
        return o == this || view.equals(o);
    }

    @Override
    public int hashCode() {
        return view.hashCode();
    }
}
