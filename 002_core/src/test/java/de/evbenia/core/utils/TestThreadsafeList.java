/*
 * Tests ThreadsafeList in two ways: single-threaded JUnit tests check what the assertions expect
 * from iteration, iteration from a start index, removal while iterating, toArray, getCopy and
 * addAll, and a timed run lets adder, remover and tester threads share one list and the run flag.
 * The testers check that the values 0 to 99 stay in order while only 200s are inserted and removed
 * around them. Nested slot classes test reading a generic type argument by reflection to build
 * typed arrays.
 */
package de.evbenia.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class TestThreadsafeList {
    /**
     * Milliseconds the main thread sleeps before it clears run, so the timed run lasts about ten
     * seconds.
     */
    private static final int DURATION = 10000;
    
    /**
     * The empty braces make an anonymous subclass, so Integer is recorded in its generic
     * superclass and can be read back by reflection, as SlotHolder and TypedSlot do.
     */
    ThreadsafeList<Integer> list = new ThreadsafeList<Integer>() {};
    
    /**
     * Shared stop flag: every worker loop checks it on each pass, and either performanceTest or a
     * tester that finds a break sets it false.
     */
    boolean run = true;
    /**
     * Counters printed at the end; loops counts full tester passes, adds and removes count the
     * adder's and remover's operations.
     */
    int loops, adds, removes;
    /**
     * Thread running performanceTest, kept so a failing tester can interrupt its sleep and end the
     * run early.
     */
    private Thread main;
    
    /**
     * The adder and remover record their latest index here, and lastAction holds true for an add,
     * so a tester that finds a break can print the operation that came just before it.
     */
    protected int lastIndex;
    protected boolean lastAction;
    
    
    public void performanceTest() {
        main = Thread.currentThread();
        for (int i = 0; i < 100; i++) {
            list.add(Integer.valueOf(i));
        }
        long start = System.currentTimeMillis();
        new Thread(tester, "1").start();
        new Thread(adder, "adder1").start();
        new Thread(remover, "remover1").start();
        new Thread(tester, "2").start();
        new Thread(tester, "3").start();
        new Thread(tester, "4").start();
        new Thread(tester, "5").start();
        new Thread(tester, "6").start();
        new Thread(tester, "7").start();
        new Thread(tester, "8").start();
        new Thread(tester, "9").start();
        // An interrupt from a failed tester lands here, is swallowed, and the report is printed at
        // once.
        try {
            Thread.sleep(DURATION);
        }
        catch (InterruptedException e) {
        }
        // Each worker leaves its while loop after finishing its current pass.
        run = false;
        System.out.println("stopped after: " + (System.currentTimeMillis() - start) + "ms.");
        System.out.println("   size: " + list.size());
        System.out.println("  loops: " + loops);
        System.out.println("   adds: " + adds);
        System.out.println("removes: " + removes);
    }
    
    Runnable adder = new Runnable() {
        @Override
        public void run() {
            while (run) {
                // Math.random() is below 1, so with 100 elements the target is 0 to 99.
                int target = (int) (Math.random() * list.size());
                // Only the value 200 is inserted, so the relative order of 0 to 99 that the
                // testers check is never changed.
                list.add(target, Integer.valueOf(200));
                lastIndex = target;
                lastAction = true;
                adds++;
                try {
                    Thread.sleep(1);
                }
                catch (InterruptedException e) {
                }
            }
        }
    };
    
    Runnable remover = new Runnable() {
        @Override
        public void run() {
            while (run) {
                // Random starting point; the scan below moves forward from it to the next inserted
                // 200.
                int target = (int) (Math.random() * list.size());
                // Makes the scan and the removal one block under the list's monitor; inside this
                // file only the remover takes this lock.
                synchronized (list) {
                    // If the scan runs past the end, get throws IndexOutOfBoundsException, and a
                    // null element makes intValue throw NullPointerException; either way this
                    // attempt is dropped and the loop tries again.
                    try {
                        // Steps forward until a 200 is found, so the seeded values are never
                        // removed; e.g. a target on 57 with a 200 right after it moves one place.
                        while (list.get(target).intValue() != 200) {
                            target++;
                        }
                        list.remove(target);
                        lastIndex = target;
                        lastAction = false;
                        removes++;
                    }
                    catch (NullPointerException e) {
                    }
                    catch (IndexOutOfBoundsException e) {}
                }
                try {
                    Thread.sleep(1);
                }
                catch (InterruptedException e) {
                }
            }
        }
    };
    
    Runnable tester = new Runnable() {
        @Override
        public void run() {
            // Remembers a detected break so main is interrupted only after the labelled loop is
            // left.
            boolean failed = false;
            testing: while (run) {
                // Starts at -1 so the first value below 100 is expected to be 0.
                int last = -1;
                int i = 0;
                for (Integer integer : list) {
                    if (integer != null) {
                        // values of 100 and above are inserted by the adder and are skipped
                        if (integer.intValue() < 100 && integer.intValue() != ++last) {
                            System.out.println("Thread_"+Thread.currentThread().getName()+" index= "+i+": value is not in sequence. value=" + integer + " shouldBe=" + (last)+list);
                            System.out.println((lastAction ? "added " : "removed ")+"at "+lastIndex);
                            // Stops every worker, and the labelled break leaves both the for loop
                            // and the while loop.
                            run = false;
                            failed = true;
                            break testing;
                        }
                    }
                    else {
                        // A null element ends this pass early; last then stays below 99 and the
                        // message below is printed.
                        System.out.println("Thread_"+Thread.currentThread().getName() + " null returned (This is normal when no other error occurs)");
                        break;
                    }
                    i++;
                }
                // A complete pass ends with last equal to 99.
                if (last != 99) {
                    System.out.println("didn't come to end. last=" + last + " " + list);
                }
                // Several testers increment loops, so the increment is done under the test
                // instance's lock.
                synchronized (TestThreadsafeList.this) {
                    loops++;
                }
            }
            if (failed) {
                main.interrupt();
            }
        }
    };
    
    @Test
    public void testRemove() {
        ThreadsafeList<Integer> list = new ThreadsafeList<Integer>() {};
        list.add(Integer.valueOf(0));
        list.add(Integer.valueOf(1));
        list.add(Integer.valueOf(2));
        list.add(Integer.valueOf(3));
        list.add(Integer.valueOf(4));
        // Starts at index 2 and removes each value right after it is returned; the assertions
        // expect 3 and then 4 to follow, and then no further element.
        Iterator<Integer> it = list.listIterator(2);
        it.hasNext();
        Integer next = it.next();
        assertEquals(2, next.intValue());
        list.remove(next);
        it.hasNext();
        next = it.next();
        assertEquals(3, next.intValue());
        list.remove(next);
        it.hasNext();
        next = it.next();
        assertEquals(4, next.intValue());
        list.remove(next);
        assertFalse(it.hasNext());
    }
    
    @Test
    public void testForEach() {
        ThreadsafeList<Integer> list = new ThreadsafeList<Integer>() {};
        list.add(Integer.valueOf(0));
        list.add(Integer.valueOf(1));
        list.add(Integer.valueOf(2));
        list.add(Integer.valueOf(3));
        list.add(Integer.valueOf(4));
        // The expected value starts at 2 to match the start index, so this checks 2, 3 and 4.
        int i = 2;
        for (Iterator<Integer> it = list.listIterator(2); it.hasNext();) {
            Integer next = it.next();
            assertEquals(i, next.intValue());
            i++;
        }
    }
    
    @Test
    public void testForEach2() {
        ThreadsafeList<Integer> list = new ThreadsafeList<Integer>() {};
        list.add(Integer.valueOf(0));
        list.add(Integer.valueOf(1));
        list.add(Integer.valueOf(2));
        list.add(Integer.valueOf(3));
        list.add(Integer.valueOf(4));
        int i = 0;
        for (Integer next : list) {
            assertEquals(i++, next.intValue());
        }
    }
    
    @Test
    public void testForEachArray() {
        ThreadsafeList<Integer> list = new ThreadsafeList<Integer>() {};
        list.add(Integer.valueOf(0));
        list.add(Integer.valueOf(1));
        list.add(Integer.valueOf(2));
        list.add(Integer.valueOf(3));
        list.add(Integer.valueOf(4));
        int i = 0;
        // The loop variable is Integer, so toArray() must be declared to return an Integer array
        // rather than Object[].
        for (Integer next : list.toArray()) {
            assertEquals(i++, next.intValue());
        }
    }
    
    @Test
    public void testGetCopy() {
        ThreadsafeList<Integer> list = new ThreadsafeList<Integer>() {};
        list.add(Integer.valueOf(0));
        list.add(Integer.valueOf(1));
        list.add(Integer.valueOf(2));
        list.add(Integer.valueOf(3));
        list.add(Integer.valueOf(4));
        // The list holds five elements; the assertions expect a length of 7, the five values in
        // order and null in the two extra slots.
        Integer[] list1 = list.getCopy(7);
        assertEquals(7, list1.length);
        assertEquals(new Integer(0), list1[0]);
        assertEquals(new Integer(1), list1[1]);
        assertEquals(new Integer(2), list1[2]);
        assertEquals(new Integer(3), list1[3]);
        assertEquals(new Integer(4), list1[4]);
        assertEquals(null, list1[5]);
        assertEquals(null, list1[6]);
    }
    
    @Test
    public void testGetCopy2() {
        ThreadsafeList<Integer> list = new ThreadsafeList<Integer>() {};
        list.add(Integer.valueOf(0));
        list.add(Integer.valueOf(1));
        list.add(Integer.valueOf(2));
        list.add(Integer.valueOf(3));
        list.add(Integer.valueOf(4));
        // A requested length below the size keeps only the first three values.
        Integer[] list1 = list.getCopy(3);
        assertEquals(3, list1.length);
        assertEquals(new Integer(0), list1[0]);
        assertEquals(new Integer(1), list1[1]);
        assertEquals(new Integer(2), list1[2]);
        
    }
    
    @Test
    public void testRemoveAll() {
        ThreadsafeList<Integer> list = new ThreadsafeList<Integer>() {};
        list.add(Integer.valueOf(0));
        list.add(Integer.valueOf(1));
        list.add(Integer.valueOf(2));
        list.add(Integer.valueOf(3));
        list.add(Integer.valueOf(4));
        // Removing inside a for-each would make an ArrayList iterator throw
        // ConcurrentModificationException; this test expects the loop to finish and the list to
        // end up empty.
        for (Integer i : list) {
            list.remove(i);
        }
        assertEquals(0, list.size());
    }
    
    @Test
    public void testAddAll() {
        ThreadsafeList<Integer> list = new ThreadsafeList<Integer>() {};
        list.add(Integer.valueOf(0));
        list.add(Integer.valueOf(1));
        list.add(Integer.valueOf(2));
        List<Integer> list2 = new ArrayList<>();
        // The null in the source list is expected to be skipped, because the size must be 5 rather
        // than 6.
        list2.add(null);
        list2.add(Integer.valueOf(3));
        list2.add(Integer.valueOf(4));
        list.addAll(list2);
        assertEquals(5, list.size());
        assertEquals(new Integer(0), list.get(0));
        assertEquals(new Integer(1), list.get(1));
        assertEquals(new Integer(2), list.get(2));
        assertEquals(new Integer(3), list.get(3));
        assertEquals(new Integer(4), list.get(4));
    }
    
    @Test
    public void testAddAllInsert() {
        ThreadsafeList<Integer> list = new ThreadsafeList<Integer>() {};
        list.add(Integer.valueOf(0));
        list.add(Integer.valueOf(1));
        list.add(Integer.valueOf(4));
        List<Integer> list2 = new ArrayList<>();
        list2.add(null);
        list2.add(Integer.valueOf(2));
        list2.add(Integer.valueOf(3));
        // Inserts 2 and 3 before the 4 at index 2; the null is again expected to be dropped, which
        // gives 0 to 4.
        list.addAll(2, list2);
        assertEquals(5, list.size());
        assertEquals(new Integer(0), list.get(0));
        assertEquals(new Integer(1), list.get(1));
        assertEquals(new Integer(2), list.get(2));
        assertEquals(new Integer(3), list.get(3));
        assertEquals(new Integer(4), list.get(4));
    }
    
    @Test
    public void testType() {
        // The anonymous subclass lets the no-argument TypedSlot constructor read Integer as its
        // type argument.
        TypedSlot<Integer> test = new TypedSlot<Integer>() {};
        assertEquals(Integer.class, test.getClazz());
        // Replaces the array with one of length 20 and the same component type; the length check
        // happens inside newArray.
        test.newArray();
    }
    
    @Test
    public void testType2() {
        SlotHolder<Integer> test = new SlotHolder<Integer>() {};
        test.add(5);
        assertEquals(new Integer(5), test.get());
    }
    
    @Test
    public void testType3() {
        // The generic superclass here is GenericSlotHolder<Integer>, so Integer is read from one
        // level up.
        GenericSlotHolder<Integer> test = new GenericSlotHolder<Integer>() {};
        test.add(5);
        assertEquals(new Integer(5), test.get());
    }
    
    @Test
    public void testType4() {
        // No braces are needed, because the named subclass already fixes Integer in its
        // superclass.
        IntegerSlotHolder test = new IntegerSlotHolder();
        test.add(5);
        assertEquals(new Integer(5), test.get());
    }
    
    @Test
    public void testRemoveNulls() {
        // Uses only an ArrayList and asserts nothing; it prints 1, 2 and 5, then the final list
        // [1, 2, 5].
        List<Integer> li = new ArrayList<>();
        li.add(Integer.valueOf(1));
        li.add(Integer.valueOf(2));
        li.add(null);
        li.add(null);
        li.add(Integer.valueOf(5));
        li.add(null);
        for (int i = 0; i < li.size(); i++) {
            Integer integer = li.get(i);
            if (integer == null) {
                // The decrement rechecks index i after the shift: removing the null at index 2
                // moves the second null to index 2, and without it that null would be skipped.
                li.remove(i--);
            }
            else {
                System.out.println(integer);
            }
        }
        System.out.println("---" + li);
    }
    
    class IntegerSlotHolder extends GenericSlotHolder<Integer> {
    }
    
    class GenericSlotHolder<E> extends SlotHolder<E> {
    }
    
    class SlotHolder<E> {
        /**
         * Built in the constructor from the type argument and used for every add and get.
         */
        public final TypedSlot<E> slot;
        
        /**
         * getGenericSuperclass is parameterized only when this is a subclass with a concrete type
         * argument. For IntegerSlotHolder it is GenericSlotHolder<Integer> and for new SlotHolder<Integer>() {} it is SlotHolder<Integer>. A plain
         * new SlotHolder<>() gets Object here and throws ClassCastException.
         */
        public SlotHolder() {
            @SuppressWarnings("unchecked")
            Type clazz = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            // The cast to Class holds only when the argument is a plain class such as Integer; an
            // argument like List<String> is a ParameterizedType and the cast fails.
            slot = new TypedSlot<>((Class<E>) clazz);
        }
        
        public void add(final E e) {
            slot.add(e);
        }
        
        public E get() {
            return slot.get();
        }
        
    }
    
    class TypedSlot<E> {
        /**
         * Created with length 16, but add and get only touch index 0.
         */
        public E[] list;
        public final Class<E> clazz;
        
        @SuppressWarnings("unchecked")
        public TypedSlot() {
            // Same rule as SlotHolder: only an anonymous or named subclass with a concrete argument works.
            clazz = (Class<E>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            // Array.newInstance makes a real Integer array, so the runtime type of list matches
            // E[].
            list = (E[]) Array.newInstance(clazz, 16);
        }
        
        public TypedSlot(final Class<E> clazz) {
            this.clazz = clazz;
            @SuppressWarnings("unchecked")
            E[] newInstance = (E[]) Array.newInstance(clazz, 16);
            list = newInstance;
        }
        
        public void newArray() {
            // Takes the component type from the current array, so the replacement keeps the
            // element type; the old contents are not copied.
            Class<?> componentType = list.getClass().getComponentType();
            @SuppressWarnings("unchecked")
            E[] newInstance = (E[]) Array.newInstance(componentType, 20);
            list = newInstance;
            assertEquals(20, list.length);
        }
        
        public Class<E> getClazz() {
            return clazz;
        }
        
        public void add(E e) {
            // Overwrites slot 0, so the slot holds only the last value added.
            list[0] = e;
        }
        
        public E get() {
            return list[0];
        }
        
    }
    
}
