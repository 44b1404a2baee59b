/*
 * A growable byte buffer: add appends bytes and grows the backing array to initCapacity times a
 * rising power of two, and endWith tests the stored tail.
 */
package com.galrevik.filemanager.utils;

import java.util.Arrays;

public class ByteArray {
  private int initCapacity = 1024;
  private int capacity = initCapacity * 1;
  private byte[] elementData = new byte[capacity];
  private int size = 0;
   
  /**
   * exponent is never reset, so each growth starts from a larger power than the last.
   */
  private int exponent = 1;
  private int baseNum = 2;
   
  /**
   * 通过capacity指定扩容的基础容量
   * @param capacity
   */
  public ByteArray(int capacity) {
    super();
    this.capacity = capacity;
    this.initCapacity = capacity;
  }
 
  public ByteArray() {
  }
 
  public void add(byte[] bytes){
    int len = bytes.length;
    //是否需要增加新的容量
    increaseCapacity(len);
     
    for(int i=0;i<len;i++){
      elementData[size] = bytes[i];
      size++;
    }
     
  }
   
  /**
   * 增加如果容量不足，则扩容
   * 一次扩容到集合添加完成需要的容量
   * @param newArrLen
   */
  private void increaseCapacity(int newArrLen) {
    // Example: with 1024 slots, 1000 used and 100 added, the loop tries 1024*2 = 2048, which
    // covers 1124, and leaves exponent at 2.
    if((size+newArrLen)>elementData.length){
      //扩容后的容量
      int increaseCapacity = 0;
       
      /**
       * 扩容到 initCapacity * 2^n，直到足够容纳添加的元素
       */
      while(true){
        int tmp= (int)Math.pow(baseNum, exponent);
        increaseCapacity = initCapacity * tmp;
        exponent++;
        if(increaseCapacity>=(elementData.length+newArrLen)){
          break;
        }
      }
       
      //考虑到数组的数据是基础类型数据或字符串值等，不需要进行深拷贝
      elementData = Arrays.copyOf(elementData, increaseCapacity);
    }
  }
   
   
   
  /**
   * Returns the whole backing array, including unused slots past size(), so callers must limit
   * reads to size().
   */
  public byte[] getBytes(){
    return elementData;
  }
   
  public boolean endWith(byte[] bytes){
    boolean result = false;
    int len = bytes.length;
     
    if(len>size){
      return false;
    }
     
    for(int i=0;i<bytes.length;i++){
       if(elementData[size-len+i] != bytes[i]){
         return result;
       }
    }
     
    result = true;
    return result;
  }
   
  public int size(){
    return size;
  }
}
