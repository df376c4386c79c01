/*
 * Pairs one cookbook code with a list of dish names, as public fields.
 */
package com.nordemex.baby.library.api.model;

import java.util.List;

public class ApiModelPostFoodDish extends ApiModel
{
    public String code_cookbook ;                  // 食谱编号
    public List<String> dish_name;                    //需要修改的实际做的菜
}
