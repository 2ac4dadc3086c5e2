package com.SoldeBex.Shared;

public class Aram {
 public static final String constantA;public static final String constantB;
public static final String constantC;public static final String constantD;
public static final String constantE;public static final String constantF;
public static final String constantG;public static final String constantH;
public static final String constantI;public static final String constantJ;
public static final String constantK;public static final String constantL;
public static final String constantM;public static final String constantN;
public static final String constantO;public static final String constantP;
public static final String constantQ;public static final String constantR;
public static final String constantS;
 // decode the packed constant table: two packed parts, each split into length-prefixed segments
 static{String[]table=new String[19];java.util.Arrays.fill(table,"");int count=0;String packed="";int packedLength=packed.length();
 char segmentLength='\u0003';int position=-1;int key=78;boolean lastPart=false;
 while(!packed.isEmpty()){position++;char[]chars=packed.substring(position, position+segmentLength).toCharArray();
 for(int i=0;i<chars.length;i++)chars[i]=(char)(chars[i]^(key^(i%7==0?32:i%7==1?10:i%7==2?58:i%7==3?33:i%7==4?83:i%7==5?39:33)));
 table[count++]=new String(chars).intern();
 if((position+=segmentLength)<packedLength){segmentLength=packed.charAt(position);continue;}
 if(lastPart)break;
 packed="";packedLength=packed.length();segmentLength='\u000b';position=-1;key=81;lastPart=true;}
constantJ=table[8];constantC=table[16];constantI=table[4];constantE
=table[9];constantN=table[18];constantD=table[11];constantH=table[13];constantA=table[5];constantL=
table[7];constantG=table[10];constantO=table[1];constantK=table[6];constantR=table[15];constantB=table[2
];constantF=table[3];constantM=table[0];constantP=table[14];constantQ=table[12];constantS=table[17];}}
