/*
 * A concrete circle block with no extra drawing, whose Factory lets CircleBlock be instantiated.
 */
package blocks;

import shapes.Shape;

class SolidCircleBlock extends CircleBlock {

  protected SolidCircleBlock(Factory factory) {
    super(factory);
  }

  public static class Factory extends CircleBlock.Factory {
    @Override
    public Shape create() {
      return new SolidCircleBlock(this);
    }
  }
}
