package de.evbenia.core.xml;

import de.evbenia.core.utils.ListSortedMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Test fixture with one field of each primitive type, a number, a self-typed element, a member
 * list and four maps. The private i and members are reachable only through their accessors.
 */
public class ClassForTest {
	public String field;
	private int i;
	public long l;
	public short s;
	public float f;
	public double d;
	public byte by;
	public boolean b;
	public Number number;
	
	public ClassForTest el;
	private List<ClassForTest> members = new ArrayList<ClassForTest>();
	public ListSortedMap<String, String> map = new ListSortedMap<String, String>();
	public ListSortedMap<String, ListSortedMap<String, String>> mapOfMap = new ListSortedMap<String, ListSortedMap<String, String>>();
	public ListSortedMap<String, Object> objectMap = new ListSortedMap<String, Object>();
	public ListSortedMap<String, List<String>> listMap = new ListSortedMap<String, List<String>>();
	
	public ClassForTest() {
		super();
	}

	public ClassForTest(String field, int i) {
		super();
		this.field = field;
		this.i = i;
	}

	public int getI() {
		return i;
	}

	public void setI(int i) {
		this.i = i;
	}

	public List<ClassForTest> getMembers() {
		return members;
	}
	
	public void addMember(ClassForTest e) {
		members.add(e);
	}
	
}
