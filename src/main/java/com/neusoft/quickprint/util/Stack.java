package com.neusoft.quickprint.util;

public class Stack {

	// 栈数组
	private int[] stack;
	// 栈最大值
	private int Maxsize;
	// 栈顶下标
	private int top;

	// 构造器，初始化操作
	public Stack(int m) {
		// 赋值栈的最大值
		this.Maxsize = m;
		// 初始化top
		this.top = -1;
		// 初始化栈数组，最大存放m个数据
		this.stack = new int[Maxsize];
	}

	// 弹出栈顶元素并返回该值
	public int pop() {
		// No bounds checks are made here. Popping an empty stack or pushing onto a full one throws
		// ArrayIndexOutOfBoundsException, so callers check IsEmpty or IsFull first.
		int e = stack[top];
		top--;
		return e;
	}

	// 压栈，参数为需要压入的数据值
	public void push(int e) {
		top++;
		stack[top] = e;
	}

	// 获取栈顶元素
	public int topel() {
		return stack[top];
	}

	// 判断堆栈是否为空
	public boolean IsEmpty() {
		return (top == -1);
	}

	// 判断堆栈是否已满
	public boolean IsFull() {
		return (top == Maxsize - 1);
	}

	// 置空堆栈
	public void clear() {
		this.top = -1;
	}
}
