package gari.util;

/**
 * This class contains some useful static methods
 */

public class Util {

	// don't allow instantiations
	private Util() {
	}

	/**
	 * Return the first odd number not less than number that isPrime accepts.
	 * An even number is first incremented by one, then odd numbers are tried
	 * in turn.
	 * 
	 * @param number
	 * @return the first odd prime number from number on.
	 * @see #isPrime(long)
	 */
	public static long getPrime(long number) {
		// isPrime accepts 0 and 1, so getPrime(0) returns 1. getPrime(8) tries 9, then returns 11.
		if (isEven(number))
			number += 1;

		while (!isPrime(number)) {
			number += 2;
		}
		return number;
	}

	public static boolean isPrime(long x) {
		long i, j, m;
		m = (long) Math.sqrt(x);

		// Trial division up to floor(sqrt(x)).
		for (i = 2; i <= m; i++) {
			j = x / i;
			// x - j*i is the remainder of x divided by i.
			if (((x - (j * i)) == 0)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isOdd(long x) {
		// In two's complement, negative odd numbers also have the low bit set.
		if ((x & 1) == 1)
			return true;
		else
			return false;
	}

	public static boolean isEven(long x) {
		return !isOdd(x);
	}

}
