/*
 * Converts a string into phone keypad digits. Letters in either case map to the key that carries
 * them, the digits 0 to 9 map to themselves, and any other character adds nothing. The output
 * keeps the order of the input.
 */
package com.bw.acrophone.Utils;

/**
 * T9拼音简化
 */
public class T9Helper {
	/**
	 * Maps letters and digits to T9 keys; when isFull is set, the character
	 * after each mapped one is skipped.
	 */
	public static String getNum(String word, boolean isFull) {
		String num = "";
		int i = 0;
		// With isFull set, each mapped character also moves i past the character after it,
		// whatever that character is; unmapped characters never cause a skip. For example, Zhang
		// gives 94264 when isFull is false but 924 when it is true, because Z, a and g are mapped
		// while h and n are skipped.
		for (i = 0; i < word.length(); i++) {
			String cc = word.charAt(i) + "";
			if (cc.equals("1")) {
				num += "1";
				if (isFull)
					i++;
			} else if (cc.equals("A") || cc.equals("B") || cc.equals("C")
					|| cc.equals("2") || cc.equals("a") || cc.equals("b")
					|| cc.equals("c")) {
				num += "2";
				if (isFull)
					i++;
			} else if (cc.equals("D") || cc.equals("E") || cc.equals("F")
					|| cc.equals("3") || cc.equals("d") || cc.equals("e")
					|| cc.equals("f")) {
				num += "3";
				if (isFull)
					i++;
			} else if (cc.equals("G") || cc.equals("H") || cc.equals("I")
					|| cc.equals("4") || cc.equals("g") || cc.equals("h")
					|| cc.equals("i")) {
				num += "4";
				if (isFull)
					i++;
			} else if (cc.equals("J") || cc.equals("K") || cc.equals("L")
					|| cc.equals("5") || cc.equals("j") || cc.equals("k")
					|| cc.equals("l")) {
				num += "5";
				if (isFull)
					i++;
			} else if (cc.equals("M") || cc.equals("N") || cc.equals("O")
					|| cc.equals("6") || cc.equals("m") || cc.equals("n")
					|| cc.equals("o")) {
				num += "6";
				if (isFull)
					i++;
			} else if (cc.equals("P") || cc.equals("Q") || cc.equals("R")
					|| cc.equals("S") || cc.equals("7") || cc.equals("p")
					|| cc.equals("q") || cc.equals("r") || cc.equals("s")) {
				// Keys 7 and 9 each carry four letters (PQRS and WXYZ); every other letter key
				// carries three.
				num += "7";
				if (isFull)
					i++;
			} else if (cc.equals("T") || cc.equals("U") || cc.equals("V")
					|| cc.equals("8") || cc.equals("t") || cc.equals("u")
					|| cc.equals("v")) {
				num += "8";
				if (isFull)
					i++;
			} else if (cc.equals("W") || cc.equals("X") || cc.equals("Y")
					|| cc.equals("Z") || cc.equals("9") || cc.equals("w")
					|| cc.equals("x") || cc.equals("y") || cc.equals("z")) {
				num += "9";
				if (isFull)
					i++;
			} else if (cc.equals("0")) {
				num += "0";
				if (isFull)
					i++;
			}
		}
		return num;
	}
	
}
