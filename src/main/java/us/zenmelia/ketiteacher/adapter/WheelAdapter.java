package us.zenmelia.ketiteacher.adapter;

/**
 * 种类：数据适配器接口
 */
public interface WheelAdapter
{
    // 获取数据条目总数
    public int getItemsCount();

    // 获得在数组ID为index位置对应的数据
    public String getItem(int index);

    // 获取数据的最大长度
    public int getMaximumLength();
}
