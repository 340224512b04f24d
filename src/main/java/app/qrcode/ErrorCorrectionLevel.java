/*
 * Four error correction levels, each holding a fixed integer code from getFormatBits; the codes do
 * not follow declaration order.
 */
package app.qrcode;

public enum ErrorCorrectionLevel {

  L(0x01),
  M(0x00),
  Q(0x03),
  H(0x02);

  private final int formatBits;

  ErrorCorrectionLevel(int bits) {
    this.formatBits = bits;
  }

  public int getFormatBits() {
    return formatBits;
  }
}
