package gari.util;

import java.util.NoSuchElementException;

/**
 * That class implements a fixed size circular array. It duplicate
 * Vector functionalities. Contrary to Vector, elements are not
 * added at the end but add and replaced like an array don't
 * resize if you add more elements than its size
 */
public class CircularArray {

    /**
     * constructor.
     *
     * @param iSize the size of the array.
     */
    public CircularArray(int iSize) {
        // Zero passes this check. addElement() and size() then index an empty array and throw
        // ArrayIndexOutOfBoundsException.
        if(iSize < 0)
            throw new IllegalArgumentException("Array size must be positive, Twit !");

        m_front = 0;
        m_back = m_front;
        m_array = new Object[iSize];
    }

    /**
     * default constructor or size 20.
     */
    public CircularArray() {
        this(20);
    }

    /**
     * add an element to the array.
     *
     * @param element the element to add.
     */
    synchronized public void addElement(Object element) {
        // A non-null slot at m_back means the array is full, so the oldest element is overwritten
        // and the front moves on.
        if(m_array[m_back] != null) {
            m_front++;
            m_front %= m_array.length;
        }

        m_array[m_back++] = element;
        m_back %= m_array.length;
    }

    /**
     * return the element at the given position.
     *
     * @param index the index requested.
     * @exception NoSuchElementException if index not in array.
     */
    synchronized public Object elementAt(int index) {
        // The bound is the capacity, not size(), so positions not yet filled return null.
        if((index < 0) | (index >= m_array.length))
            throw new NoSuchElementException("Index out of bounds: " + index);

        // A logical index is counted from the oldest element and wraps. With length 3, front 2 and
        // index 2, slot 1 is used.
        return m_array[(m_front + index) % m_array.length];
    }

    /**
     * set an element at the given position. The old element is
     * discarded.
     *
     * @param element the element to set.
     * @param index the index to set the element.
     * @exception NoSuchElementException if index not in array.
     */
    synchronized public void setElementAt(Object element, int index) {
        if((index < 0) | (index >= m_array.length))
            throw new NoSuchElementException("Index out of bounds: " + index);

        m_array[(m_front + index) % m_array.length] = element;
    }

    /**
     * return the number of elements in array.
     */
    synchronized public int size() {
        // A null slot at m_back means the array has not wrapped yet, so m_back equals the count.
        if(m_array[m_back] == null)
            return m_back;
        else
            return m_array.length;
    }

    /**
     * m_front is the slot of the oldest element; m_back is the next slot to write.
     */
    int m_front;
    int m_back;
    Object m_array[];
}
