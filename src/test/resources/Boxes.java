/**
 * Each make call allocates a new Item; c finally aliases b.
 */
class Item {}
class Box {
  Item make() {
    Item i;
    i = new Item<This>();
    return i;
  }
}
Box a;
Box b;
Box c;
Item x;
Item y;
a = new Box<Root>();
b = new Box<Root>();
c = a;
c = b;
x = c.make();
y = a.make();
